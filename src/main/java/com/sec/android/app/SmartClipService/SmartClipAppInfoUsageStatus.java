/*
 * Keeps a per-package usage counter in a private SharedPreferences file, keyed by the package
 * name. Reads default to 0. Each store adds one and commits at once, and both store methods share
 * the same counters, which SmartClipAppInfo's sort uses.
 */
package com.sec.android.app.SmartClipService;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartClipAppInfoUsageStatus {
    private static final String TAG = "SmartClipAppInfoUsageStatus";
    private Context mContext = null;
    private String mShareHistoryFileName =   DEFAULT_SUGGESTION_HISTORY_FINE_NAME ;       //preferences file holding usage counts

    private static final String DEFAULT_SUGGESTION_HISTORY_FINE_NAME ="suggestion_app_usage" ;
    private static final boolean DEBUG = false;
    static final String PINBOARD_PACKAGENAME = "com.samsung.android.app.pinboard";

    SmartClipAppInfoUsageStatus(Context contxt) {
        mContext = contxt;
    }

    private int  readCount(String appname) {
        // A package that has never been stored reads as 0.
        SharedPreferences customsharedata = mContext.getSharedPreferences(mShareHistoryFileName, Context.MODE_PRIVATE);
        return customsharedata.getInt(appname, 0);
    }

    private void writeCount(String appname) {
        SharedPreferences customsharedata = mContext.getSharedPreferences(mShareHistoryFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editdata = customsharedata.edit();
        int precount = customsharedata.getInt (appname,0);

        // The counter stops growing once it reaches Integer.MAX_VALUE - 1. For example, 2147483645
        // becomes 2147483646, and later calls write nothing.
        if (precount < Integer.MAX_VALUE - 1) {
            precount++;
            editdata.putInt(appname,precount);
            // commit writes to storage before returning, so the next readCount sees the new value.
            editdata.commit();
        }
    }

    public void storeAppUsageCount(String appName) {
        writeCount(appName);
    }

    /**
     * Writes the same key space as storeAppUsageCount, so a scrapbook use and an app use of one
     * name add to one counter.
     */
    public void storeScrapbookUsageCount(String packageName) {
        writeCount(packageName);
    }

    public int getCount(String appname) {
        return readCount(appname);
    }
}
