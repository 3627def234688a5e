package com.sec.android.app.SmartClipService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.theme.SThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmartClipAppInfo {

    // Name for app suggestion
    static final String PINBOARD_PACKAGENAME = "com.samsung.android.app.pinboard";
    static final String SNOTE_PACKAGENAME = "com.sec.android.app.snotebook";
    static final String SNOTE_ADD_SCRAPBOOK = "com.sec.android.app.snotebook.scrapbook";
    static final String GROUPCAST_PACKAGENAME = "com.samsung.groupcast";

    static final String TYPE_SUGGESTION_IMAGE_CROP = "IMAGE_CROP";

    static final String TYPE_SUGGESTION = "suggestionType";
    static final String TYPE_GRAVITY = "suggestionGravity";

    private Context mContext = null;
    private PackageManager mPm = null;
    private Intent mLaunchIntent;
    /**
     * Share targets found by the constructor; generateSuggestionAppList moves configured
     * packages out of a copy of this list, so every call builds the same tiles.
     */
    private List<ResolveInfo> mCurrentResolveList;
    private ArrayList<ResolveInfo> mSuggestionResolveInfos;
    /**
     * Ordered tiles; every index passed to applySuggestionAppInfo, getSuggestionAppIntent and
     * getLaunchAppName refers to this list.
     */
    private ArrayList<AppInfo> mSuggestionAppInfos;
    private int mIconDpi;

    /**
     * Set when the pinboard package is installed; it adds one tile to the count and one synthetic
     * entry to the suggestion list.
     */
    private boolean mIsPinboard = false;
    private String mPinboardLabel = null;
    private PackageInfo mContactPkgMgr = null;
    private PackageInfo mSPlannerPkgMgr = null;

    private SmartClipAppInfoUsageStatus mSuggestionInfoUsage;
    private int mIndexOfScrapBook;
    private int mIndexOfPinboard;

    private SThemeManager mThemeMgr = null;
    /**
     * Number of tiles expected: the resolved share targets, plus one extra per SNOTE_PACKAGENAME
     * entry and one for an installed pinboard.
     */
    private int mAvailableAppCount;

   /*
    * Initialize Constructor
    * */
    public SmartClipAppInfo(Context context, PackageManager pm) {
        mContext = context;
        mPm = pm;
        mIndexOfScrapBook = -1;
        mIndexOfPinboard = -1;

        Resources resources = mContext.getResources();
        // Masks out the size bits of screenLayout, so only the XLARGE size class pins the icon
        // density to 240; every other size uses the device's own density.
        boolean isTabletorXlargeDevice = (resources.getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        if (isTabletorXlargeDevice) {
            mIconDpi = 240; //DENSITY_HIGH
        } else {
            mIconDpi = resources.getDisplayMetrics().densityDpi;
        }

        mSuggestionInfoUsage = new SmartClipAppInfoUsageStatus(mContext);
        initAvailableAppList();

        mThemeMgr = new SThemeManager(mContext);
    }

    /*
    * Create list of available applications
    * */
    private void initAvailableAppList() {
        Intent intentFilter= new Intent(Intent.ACTION_SEND).setType("image/*");
        intentFilter.setComponent(null);

        mCurrentResolveList = mPm.queryIntentActivities(intentFilter, PackageManager.MATCH_DEFAULT_ONLY);

        for(int i = 0; i < mCurrentResolveList.size();i++) {
            ResolveInfo ri = mCurrentResolveList.get(i);
            String packageName = ri.activityInfo.packageName;
            // The pinboard activity leaves the list but keeps its label, because it comes back as
            // a synthetic tile drawn by applySuggestionAppInfo.
            if (packageName.equals(PINBOARD_PACKAGENAME)) {
                mCurrentResolveList.remove(i--);
                mPinboardLabel = ri.loadLabel(mContext.getPackageManager()).toString();
            }
            if (packageName.equals(GROUPCAST_PACKAGENAME)) {
                mCurrentResolveList.remove(i--);
            }
        }
        // Alphabetical order by label is the base order; configured packages and usage counts
        // reorder it later.
        Collections.sort(mCurrentResolveList, new ResolveInfo.DisplayNameComparator(mPm));
        mAvailableAppCount = mCurrentResolveList.size();
        // Each SNOTE_PACKAGENAME entry counts twice because generateSuggestionAppList adds a
        // scrapbook tile before it. For example, 5 targets including one such entry, plus an
        // installed pinboard, gives 5 + 1 + 1 = 7.
        int resolvedAppsSize = mCurrentResolveList.size();
        for (int i = 0; i < resolvedAppsSize; i++) {
            ResolveInfo ri = mCurrentResolveList.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.equals(SNOTE_PACKAGENAME)) {
                mAvailableAppCount++;
            }
        }

        // Only installed packages count; one removed with its data kept has no pinboard to open.
        List<PackageInfo> pacInfo = mPm.getInstalledPackages(0);
        int pacInfoSize = pacInfo.size();
        for (int i = 0; i < pacInfoSize; i++) {
            PackageInfo pi = pacInfo.get(i);
            if (pi.packageName.equals(PINBOARD_PACKAGENAME)) {
                mIsPinboard = true;
                mAvailableAppCount += 1;
            }
        }
    }

    public int getAvailableAppCount() {
        return mAvailableAppCount;
    }

    public int getIndexOfScrapBook() {
        return mIndexOfScrapBook;
    }

    public int getIndexOfPinboard() {
        return mIndexOfPinboard;
    }

    /**
     * Only replaces EXTRA_STREAM on the existing launch intent, so setSuggestionInfo must have run
     * first to create it. A non-null Uri takes precedence over the file path.
     */
    public void setImageStreamIntent(String CropedImagePath, Uri mUri) {
        if (mUri != null) {
            mLaunchIntent.putExtra(Intent.EXTRA_STREAM, mUri);
        } else {
            mLaunchIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + CropedImagePath));
        }
    }

    public void setSuggestionInfo(String clipPathFileName, Uri uri, WindowManager.LayoutParams mParams) {
        // A fresh intent is made on each call, so extras and components from an earlier launch do
        // not carry over.
        mLaunchIntent = new Intent(Intent.ACTION_SEND).setType("image/*");

        if (uri != null) {
            mLaunchIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            mLaunchIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + clipPathFileName));
        }
        generateSuggestionAppList(mLaunchIntent);
    }

    public void generateSuggestionAppList(Intent intentFilter) {
        // Package names from resources; their order sets which targets go to the front, before
        // usage sorting.
        final String[] custAppList = mContext.getResources().getStringArray(R.array.config_SuggestionAppList);

        // With no share targets the method returns early with empty suggestion lists.
        mSuggestionResolveInfos = new ArrayList<ResolveInfo>();
        mSuggestionAppInfos = new ArrayList<AppInfo>();
        if (mCurrentResolveList == null || mCurrentResolveList.size() <= 0) return;
        List<ResolveInfo> resolveList = new ArrayList<ResolveInfo>(mCurrentResolveList);

        // Targets named in the configured array are moved across in array order, and the rest
        // follow in the alphabetical order set by the constructor.
        for (String appPackage : custAppList) {
            for (int i = 0; i < resolveList.size(); i++) {
                ResolveInfo ri = resolveList.get(i);
                if (appPackage.equals(ri.activityInfo.packageName)) {
                    mSuggestionResolveInfos.add(ri);
                    resolveList.remove(i--);
                }
            }
        }

        for (int i = 0, curResolveListSize = resolveList.size(); i < curResolveListSize; i++) {
            ResolveInfo ri = resolveList.get(i);
            mSuggestionResolveInfos.add(ri);
        }

        for (int i = 0, suggestionResolveInfoSize = mSuggestionResolveInfos.size();
             i < suggestionResolveInfoSize; i++) {

            ResolveInfo ri = mSuggestionResolveInfos.get(i);
            String packageName = ri.activityInfo.packageName;

            // A scrapbook tile with no ResolveInfo is placed just before the SNOTE_PACKAGENAME
            // tile, so that package fills two slots.
            if (packageName.equals(SNOTE_PACKAGENAME)) {
                AppInfo mInfo = new AppInfo();
                mInfo.setData(SNOTE_ADD_SCRAPBOOK, null);
                mSuggestionAppInfos.add(mInfo);
            }
            AppInfo mInfo = new AppInfo();
            mInfo.setData(packageName, ri);
            mSuggestionAppInfos.add(mInfo);
        }

        // The pinboard tile also has no ResolveInfo; it is put first here, and sort keeps it first
        // after the usage ordering.
        if(mIsPinboard) {
            AppInfo mInfo = new AppInfo();
            mInfo.setData(PINBOARD_PACKAGENAME, null);
            mSuggestionAppInfos.add(0, mInfo);
        }

        getSortingList(mSuggestionAppInfos);
    }

    /**
     * mIcons needs at least as many rows as there are suggestions, and each row holds an ImageView
     * at child 0 and a TextView at child 1.
     */
    public void applySuggestionAppInfo(List<LinearLayout> mIcons) {

        int suggestionAppInfos = mSuggestionAppInfos.size();
        for (int i = 0; i < suggestionAppInfos; i++) {
            ImageView btnView = (ImageView)mIcons.get(i).getChildAt(0);
            TextView keywordText = (TextView)mIcons.get(i).getChildAt(1);

            String packageName = mSuggestionAppInfos.get(i).getName();
            ResolveInfo ri = mSuggestionAppInfos.get(i).getResolveInfo();
            // The identity test matches because generateSuggestionAppList stores this same
            // constant as the pinboard entry's name.
            if (packageName == PINBOARD_PACKAGENAME) {
                mIndexOfPinboard = i;
                btnView.setBackgroundResource(R.drawable.apptray_logo);
                if (mPinboardLabel != null) {
                    keywordText.setText(mPinboardLabel);
                } else {
                    keywordText.setText(R.string.scrapbook);
                }
            } else if (ri == null) {
                // the notebook's scrapbook tile
                keywordText.setText(R.string.scrapbook);
            } else {
                ApplicationInfo info = ri.activityInfo.applicationInfo;
                try {
                    // The resources are not kept; a missing package only prints a stack trace, and
                    // the icon and label are still loaded below.
                    mPm.getResourcesForApplication(info);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Drawable dr = ri.loadIcon(mContext.getPackageManager());

                if (dr != null) {
                    btnView.setBackground(dr);
                }
                keywordText.setText(ri.loadLabel(mContext.getPackageManager()));
            }
        }
    }

    public void storeScrapbookUsageCount(String packageName) {
        mSuggestionInfoUsage.storeScrapbookUsageCount(packageName);
    }

    /**
     * Counts a use of the chosen tile, which lifts it in the next sort, and then aims the shared
     * launch intent at that tile's activity. The synthetic pinboard tile is not valid here; the
     * scrapbook tile aims at the notebook.
     */
    public Intent getSuggestionAppIntent(int index) {
        ResolveInfo ri = mSuggestionAppInfos.get(index).getResolveInfo();
        String packageName = mSuggestionAppInfos.get(index).getName();

        mSuggestionInfoUsage.storeAppUsageCount(packageName);

        // The scrapbook tile has no activity of its own: it goes to the notebook.
        mLaunchIntent.setComponent(ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        mLaunchIntent.setPackage(ri == null ? SNOTE_PACKAGENAME : null);
        // setFlags replaces any earlier flags. The same intent object is returned each time, so
        // the caller holds one mutable intent.
        mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return mLaunchIntent;
    }

    public String getLaunchAppName(int index) {
        return mSuggestionAppInfos.get(index).getName();
    }

    public boolean IsPinboradAdd() {
        return mIsPinboard;
    }

    /**
     * Sorts the given list in place and returns the same list.
     */
    public List<AppInfo> getSortingList(List<AppInfo> mSuggestionAppList) {
        sort(mSuggestionAppList);
        return mSuggestionAppList;
    }

    private void sort(List<AppInfo> orglist) {

        /* sort function using count Comparator */
        Comparator<AppInfo> myComparator = new Comparator<AppInfo>() {

            @Override
            public int compare(AppInfo info1, AppInfo info2) {
                String pkg1 = info1.getName();
                String pkg2 = info2.getName();

                // Higher stored counts come first. Each comparison reads both counts from
                // SharedPreferences, so a sort reads storage many times.
                return (mSuggestionInfoUsage.getCount(pkg1) > mSuggestionInfoUsage.getCount(pkg2)) ? -1 :
                        (mSuggestionInfoUsage.getCount(pkg1) < mSuggestionInfoUsage.getCount(pkg2)) ? 1 : 0;
            }
        };
        // Collections.sort is stable, so tiles with equal counts keep their built order
        // (configured packages first, then by label).
        Collections.sort(orglist, myComparator);

        // Move Pinboard to the first position.
        int orgListSize = orglist.size();
        // Scanning from 1 finds a pinboard tile that is not first and moves it to slot 0, the
        // others keeping their order. For example, counts A=4, B=3, pinboard=1 give
        // [A, B, pinboard], which becomes [pinboard, A, B].
        for (int i = 1; i < orgListSize; i++) {
            AppInfo appinfo = orglist.get(i);
            String packageName = appinfo.getName();
            if (packageName.equals(PINBOARD_PACKAGENAME)) {
                orglist.add(0, orglist.remove(i));
            }
        }
    }

    /*
     * Class for an Application Information
     * */
    public class AppInfo {
        /**
         * Package name, or a synthetic constant for the scrapbook and pinboard tiles; those tiles
         * have a null ResolveInfo.
         */
        private String mName = null;
        private ResolveInfo mResolveInfo = null;

        AppInfo() {}
        public void setData(String packageName, ResolveInfo resolveinfo) {
            mName = packageName;
            mResolveInfo = resolveinfo;
        }
        public String getName() {
            return mName;
        }
        public ResolveInfo getResolveInfo() {
            return mResolveInfo;
        }
        public void clear() {
            mName = null;
            mResolveInfo = null;
        }
    }
}
