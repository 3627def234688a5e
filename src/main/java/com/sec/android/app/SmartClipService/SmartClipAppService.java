/*
 * Runs a floating clip window that takes over after a stylus lasso on the screen. It captures the
 * whole display, cuts out the lassoed region, and animates the clip to the centre of the screen.
 * There the user can reshape it as free, round or rectangle-crop, or refine it with segmentation
 * strokes, and then send it to a suggested app, the pinboard, a drag-and-drop target or the
 * discard dialog. onStartCommand receives the points, crop rectangle and repository; setCropImage
 * and cropBitmap build the clip bitmaps; mMoveStrokeRunnable redraws a crawling dashed outline
 * every 40 ms; SegmentAsyncTask runs segmentation or file saving off the main thread. The flags
 * mIsSegmentMode, mIsCropMode, mIsLoadingSegment, mIsAlreadyStartApp and mIndex decide which
 * bitmap is shown and which input is accepted. Every exit path ends in stopService, which restores
 * rotation and releases listeners.
 */
package com.sec.android.app.SmartClipService;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.IActivityManager;
import android.app.SallyService;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTagArray;
import com.samsung.android.smartclip.SmartClipDataRepositoryImpl;
import com.samsung.android.smartclip.SmartClipMetaTagArrayImpl;
import com.samsung.samm.spenscrap.ClipImageLibrary;
import com.samsung.samm.spenscrap.SmartClipLibrary;
import com.samsung.samm.spenscrap.SmartClipParameter;
import com.sec.android.app.SmartClipService.help.ReshapeTutorialActivity;
import com.sec.android.secvision.segmentation.DMCSegmentationEngine;
import com.sec.android.secvision.segmentation.ISegmenter;
import com.sec.android.secvision.segmentation.ScribblePath;
import com.sec.android.secvision.segmentation.SegmentationMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The service is its own listener for app-item clicks, drag events and long clicks; the drag and
 * long-click hooks are attached only in split mode (see setSuggestionpLayout).
 */
public class SmartClipAppService extends SallyService implements View.OnClickListener, View.OnDragListener, View.OnLongClickListener,
Observer {

	private static final String TAG = "SmartClipAppService";
    /**
     * Broadcast when a clip session has started; sent from onStartCommand only after the crop
     * image was built successfully.
     */
    private static final String SMART_CLIP_SERVICE_LAUNCHED = "com.sec.android.app.SmartClipService.LAUNCHED";
    private static final String SMART_CLIP_SERVICE_SCRAPBOOK_SELECTED = "com.sec.android.app.SmartClipService.SCRAPBOOK_SELECTED";
    /**
     * When received, the session saves and ends but keeps the current rotation:
     * mKeepCurrentRotation makes stopService skip restoring auto-rotate, and the auto-rotate state
     * is broadcast instead.
     */
    private static final String GLOBAL_AIR_COMMAND_SELECTED = "com.android.server.smartclip.GAC_RAKEINSERVICE";
    private static final String SVIEW_COVER_OPEN = "com.samsung.cover.OPEN";
    /**
     * Carries an "AutoRotation" extra that overwrites mAutoRotation, so another component can hand
     * over the auto-rotate state this service should restore.
     */
    private static final String KEEP_RAKE_IN_SERVICE_SCREEN_ROTATION = "com.sec.android.app.rakein.KEEP_ROTATION";
    private static final String KEEP_SCREEN_ROTATION = "com.sec.android.app.SmartClipService.KEEP_ROTATION";

    /**
     * An alarm alert ends the session the same way as screen-off: the clip is saved and the
     * service stops.
     */
    public static final String ALARM_ALERT_ACTION = "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT";
    public static final String EXTRA_EVENT_BEGIN_TIME = "beginTime";
    public static final String EXTRA_EVENT_END_TIME = "endTime";

    static final String APP_BLUETOOTH = "com.android.bluetooth";
    static final String APP_DROPBOX = "com.dropbox.android";
    static final String APP_GROUPPLAY = "com.samsung.groupcast";
    static final String APP_WIFIDIRECT = "com.sec.android.app.FileShareClient";
	
    public static final Uri SMART_CLIP_URI = Uri.parse("content://com.samsung.android.SmartClip/data");
    static final String CLIPPED_DATA_URI = "content://com.samsung.android.SmartClip/clipdata";
    static final String META_URI = "content://com.samsung.android.SmartClip/meta";
    static final String CATEGORY_URI = "content://com.samsung.android.SmartClip/category";
    /**
     * Queried by getImageStoragePath; the first row's "storage_path" column gives the directory
     * where clip PNGs are written.
     */
    static final String IMAGE_STORAGE_PATH_URI = "content://com.samsung.android.SmartClip/providerinfo";

    /**
     * Shape kinds reported to the repository with the saved image path; mCapturedImageType holds
     * one of these three values.
     */
    static final int SMART_CLIP_IMAGE_TYPE_DEFAULT = 0;
    static final int SMART_CLIP_IMAGE_TYPE_RECTANGLE = 1;
    static final int SMART_CLIP_IMAGE_TYPE_SEGMENTATION = 2;

    /**
     * Combined by saveImageFile: a non-pinboard save with counter 3 gives
     * "Screenshot_NormalAppImage[3].png", joined to the storage directory with a slash.
     */
    private static final String SCREENSHOT_FILE_NAME_TEMPLATE = "Screenshot_%s.png";
    private static final String SCREENSHOT_FILE_PATH_TEMPLATE = "%s/%s";
    
	/**
	 * Pixels added on every side of the path bounds when the clip bitmaps are cut. The loop path
	 * for segmentation is shifted by the same amount, so it lines up with mSegmentInitBitmap.
	 */
	private static final int IMAGE_MARGIN_FOR_SEGMENT_INIT = 40;
    private static final boolean FLAG_doInAsyncTask = true;

    private final boolean DEBUG = true;

	/**
	 * Set by every saveImageFile call; mImageUri is a file: URI built from mImageFilePath whether
	 * or not the write succeeded.
	 */
	private Uri mImageUri = null;
    private String mImageFilePath = null;
    /**
     * Copies taken in onStartCommand when the fields above are already set; used for the MTP
     * broadcast, the scrapbook intent and the delete done on cancel.
     */
    private String mCropPath = null;
    private String mContentType;
    
    /**
     * One item view per available suggestion app, in app order; the position of a tapped view in
     * this list becomes mIndex.
     */
    private List<LinearLayout> mAppList = new ArrayList<LinearLayout>();
    private LinearLayout mAppListLayout;

    private HorizontalScrollView mAppListScrollView;

    private Intent mHelpIntent;
    private ToggleButton mAppListButton;

    // For Dimmed View
    private ImageView mViewForDimming;
    
    private SegmentImageView mAnimImgView;
    private CropLayerView mCropLayerView;

    private PhoneStateListener mPhoneStateListener;
    private WindowManager.LayoutParams mLayoutParams;
    private FrameLayout mMainFrame;
    private FrameLayout mPbCategorylayout;

    private WindowManager mWindowManager;
    private ActivityManager mActivityManager;

    /**
     * Pixel sizes read once from dimension resources in onCreate, used to place the menu and
     * cancel button next to the clip.
     */
    private int mCancelBtnHeight;
    private int mCancelBtnWidth;
    private int mMarginTopOfMenu;
    private int mMarginLeftOfMenu;
    private int mMarginRightOfDeleteBtn;
    
    private int mAppItemWidth;
    private int mAppItemHeight;
    
    private ImageView mSmallPinboardIcon;
    private boolean mAnimationEnded;

    private int mAppListBtnHeight;
    private int mAppListLayoutHeight;
    private int mMenuWidthForAdjust;
    private int mMenuOffsetFromImage;
    private int mCancelBtnOffsetFromImage;
    private int mMenuFirstLineHeight;

    /**
     * mOriginalImageData is the on-screen crop rectangle from the start intent; mRotateImageData
     * is a version shrunk by mResizeRate, used when the orientation has changed and the clip no
     * longer fits.
     */
    private RectF mRotateImageData;
    private RectF mOriginalImageData;
    /**
     * Orientation when the service was created, compared with mDisplayOrientation to tell whether
     * the screen has rotated since then.
     */
    private int mInitDisplayOrientation;
    private int mDisplayOrientation;
    private int mCurrentDisplayWidth;
    private int mCurrentDisplayHeight;
    /**
     * -1 until an app item is tapped; then it picks the pinboard, an app intent, or the segment
     * result variant in saveImageFile.
     */
    private int mIndex;
    /**
     * Short display side divided by long display side, for example 1080 / 1920 = 0.5625 on a
     * portrait screen.
     */
    private float mResizeRate;
    private float mStartAnimationX;
    private float mStartAnimationY;

    /**
     * Copied from the crop rectangle in setCropImage; width and height are simple right-minus-left
     * and bottom-minus-top differences.
     */
    private int mMinCoordX;
    private int mMinCoordY;
    private int mMaxCoordX;
    private int mMaxCoordY;
    private int mCropImageWidth;
    private int mCropImageHeight;

    /**
     * Two single-stream pools: the start sound plays when a session begins, the end sound when the
     * clip finishes flying to its target.
     */
    private SoundPool mStartSoundPool;
    private SoundPool mEndSoundPool;
    private int mStartBeep;
    private int mEndBeep;

    /**
     * The outline is drawn twice, a wider black stroke under a thinner white dashed one, so it
     * stays visible on light and dark content.
     */
    private Paint mPathPaintWhite;
    private Paint mPathPaintBlack;

    private SmartClipAppInfo mSuggestionAppInfo;
    private boolean mIsSplitMode;
    private Context mContext;
    /**
     * Reported with the saved image; rectangle mode and segmentation mode set their own values and
     * the other shape buttons reset it to the default.
     */
    private int mCapturedImageType;
    private FrameLayout mAnimationOutLine;
    /**
     * Bitmap actually used for the opening animation; may be a scaled copy of mCropBitmapForAnim
     * when the clip does not fit the current display.
     */
    private Bitmap mResizeForAnim;
    private Bitmap mCropBitmapForAnim;
    private Uri mCropUri;
    
    private LinearLayout mShapeButtonLayout;
    private LinearLayout mCancelBtnLayout;
    private FrameLayout mMenuView;
    private FrameLayout mSubMenuView;
    
    private ImageView mNormalBtn;
    private ImageView mRoundBtn;
    private ImageView mRectBtn;
    private ImageView mSegmentLoopBtn;
    private ImageView mSegmentKeepBtn;
    private ImageView mSegmentDisCardBtn;
    private ImageView mSegmentRedoBtn;
    private ImageView mSegmentUndoBtn;
    private ImageView mCancelBtn;
    private ImageView mHelpBtn;
	private ImageView mMenuHandler;

    private FrameLayout mLoadingAniDimmingView = null;
    private ImageView mLoadingAniImgView = null;
    private ImageView mLoadingAniImgViewBg = null;

    /**
     * Segmentation engine, initialised from mSegmentInitBitmap when the loop button is pressed and
     * released in stopService.
     */
    private ISegmenter mSegmenter;
    /**
     * Which kind of stroke the next stylus gesture feeds to the segmenter: the automatic loop,
     * foreground marks (keep) or background marks (discard).
     */
    private SegmentationMode mSegmentMode;

    /**
     * Handed to the tutorial activity so it can bring this window back when the tutorial ends.
     */
    public class Callback {
        public void finishTutorial() {
            Log.d("SmartClipAppService", "finishTutorial");
            Handler handler = new Handler();
            // The 50 ms delay defers the window being shown again; the alive check inside matters
            // because the service may have stopped while the tutorial was open.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Re-showing reverses what startActivityForHelp did: it makes the window
                        // visible and restarts the dash animation chain.
                        if (!mIsServiceAlive) {
                            Log.d("SmartClipAppService", "finishTutorial : Service is not available");
                        } else {
                            getWindow().getDecorView().setVisibility(View.VISIBLE);
                            mDashHandler.post(mMoveStrokeRunnable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        }
    }
    /**
     * Set to null in stopService, so a late finishTutorial call cannot reach a stopped service
     * through the activity.
     */
    private Callback mCallback = new Callback();

    /**
     * True only in rectangle mode; the crop layer view then owns the shape and the dashed outline
     * is not drawn onto the animation bitmap.
     */
    private boolean mIsCropMode = false;
    private RectF mRectCropF = new RectF();

    /**
     * Full-screen capture already turned to the current orientation; every crop is cut from this.
     */
    private Bitmap mScreenBitmap = null;
    /**
     * The clip itself, with pixels outside the path cleared, sized to the path bounds plus the
     * margin; this is what is saved and drawn as the drag shadow.
     */
    private Bitmap mCropBitmap = null;
    /**
     * The same region as mCropBitmap but not masked, used as the image the segmenter works on.
     */
    private Bitmap mSegmentInitBitmap = null;
   
    /**
     * Copy of mCropBitmap that is 2 px larger in each direction and receives the dashed outline;
     * the previous one is kept in the Before field so a fade can run when the shape changes.
     */
    private Bitmap mCropBitmapForAnimation = null;
    private Bitmap mCropBitmapForAnimationBefore = null;
    private boolean mIsDoingTransition = false;
    /**
     * Canvas bound to mCropBitmapForAnimation; drawOnceStroke paints the outline through it on
     * every tick.
     */
    private Canvas mCanvasFinalForAnimation = null;
    
    private String mImageStorageBasePath = null;
    /**
     * One dash effect per phase step, indexed by mStrokeShiftPosition, so changing the index makes
     * the dashes appear to move.
     */
    private DashPathEffect[] mDashPath = null;
    private int mStrokeShiftPosition = 0;
    /**
     * Clip outline path. enhancePath sets it in screen coordinates, and cropBitmap then moves it
     * into the coordinates of the clip bitmap.
     */
    private Path mPathOfCurve = null;

    /**
     * All three handlers are created in onCreate and so post to the main thread.
     */
    private Handler mDashHandler = null;
    private Handler mSegmentTouchHandler = null;
    private Handler mHandler;

    private Rect mSrcRectForCrop = null;
    private Rect mDstRectForCrop = null;
    
    private int mScreenWidth;
    private int mClippingImageMaxWidth;
    private int mClippingImageMaxHeight;
    private LinearLayout mBottomlayout;
    private HorizontalScrollView mPinboardScrollView;
    private Display mDisplay;
    private DisplayMetrics mDisplayMetrics;
    private PointF mAbsolutePoint;

    private SmartClipDataRepositoryImpl mRepository = null;
    private SmartClipMetaTagArrayImpl mMetaTags = new SmartClipMetaTagArrayImpl();
    private SmartClipNewFileName mSmartClipNewFileName = null;

    private TelephonyManager mTelephonyManager;

    /**
     * -1 marks unset values such as mIndex; the MSG codes are message ids handled by mHandler.
     */
    private final short ESTIMATE_INVALID_VALUE = -1;
    private final short MSG_ENABLE_DEFAULT_GESTURE = 0;
    private final short MSG_CANCEL_CROP = 1;
    private final short MSG_CROP_IMAGE_MARGIN = 4;
    /**
     * Dash geometry: 8 px on, 8 px off, with four phases 4 px apart (0, 4, 8, 12). At one step
     * every 40 ms the pattern shifts 4 px per tick and repeats every 160 ms.
     */
    private final int ESTIMATE_STROKE_WIDTH = 2;
    private final int LINE_DASH_COUNT = 4;
    private final int LINE_DASH_PHASE = 4;
    private final int LINE_DASH_WIDTH = 8;
    private final int LINE_DASH_SPACE = 8;
    private final int DASH_ANIMATION_DELAY = 40;

    /**
     * Cleared after the pinboard activity has been started, so a second pinboard tap does nothing.
     */
    private boolean mIsPossiblePinit = true;
    private boolean mIsSegmentMode = false;
    /**
     * True from the moment a SegmentAsyncTask is constructed until its onPostExecute; while set,
     * all touches and back-key releases are swallowed.
     */
    private boolean mIsLoadingSegment = false;
    private SegmentAsyncTask mSegmentAsyncTask = null;
    private ScribblePath mPathLoopForSegment = new ScribblePath();
    private ScribblePath mPathEditForSegment = new ScribblePath();
    private ArrayList<Path> mPathSegmentResult = new ArrayList<Path>();

    private boolean mAutoRotation = false;
    private boolean mKeepCurrentRotation = false;
    /**
     * Only logged on the first automatic segmentation; it does not change the result.
     */
    private boolean mIsFisrtSegment = true;
    /**
     * Set once an app or the pinboard has been chosen; every shape, help and cancel button ignores
     * clicks after that.
     */
    private boolean mIsAlreadyStartApp = false;
    /**
     * Checked by delayed runnables and restoreWindow so they do nothing after stopService or
     * onDestroy.
     */
    private boolean mIsServiceAlive = false;

    /**
     * Kept so finishAfterSaveClipboard can dismiss whichever dialog is still open.
     */
    AlertDialog mSegmentFailAlertDialog = null;
    AlertDialog mDiscardAlertDialog = null;

    /**
     * What a SegmentAsyncTask does in the background: run segmentation, save for the pinboard, or
     * save for an app.
     */
    private enum AsyncTaskMode {
        AUTOSHAPE_MODE, PINIT_MODE, SAVE_MODE
    }


    /**
     * Collects property animators for one view and plays them together. Only animators created
     * with isAdded true are queued, and the queue keeps growing until cleanAnimation empties it,
     * so callers clean before building a new animation.
     */
    public class MyAnimSet {
        private AnimatorSet mAnimSet = new AnimatorSet();
        private ArrayList<Animator> mCollectList = new ArrayList<Animator>();
        private ObjectAnimator mAnimX;
        private ObjectAnimator mAnimY;
        private ObjectAnimator mAnimSX;
        private ObjectAnimator mAnimSY;
        private ObjectAnimator mAnimAlpha;

        MyAnimSet() {
        }

        /**
         * With isAdded false the animator is built but never played.
         */
        void setY(View v, float y, boolean isAdded) {
            mAnimY = ObjectAnimator.ofFloat(v, "y", y);
            if (isAdded) {
                mCollectList.add(mAnimY);
            }
        }

        void setXY(View v, float x, float y, boolean isAdded) {
            mAnimX = ObjectAnimator.ofFloat(v, "x", x);
            mAnimY = ObjectAnimator.ofFloat(v, "y", y);
            if (isAdded) {
                mCollectList.add(mAnimX);
                mCollectList.add(mAnimY);
            }
        }

        void setScaleXY(View v, float sx, float sy, boolean isAdded) {
            mAnimSX = ObjectAnimator.ofFloat(v, "scaleX", sx);
            mAnimSY = ObjectAnimator.ofFloat(v, "scaleY", sy);
            if (isAdded) {
                mCollectList.add(mAnimSX);
                mCollectList.add(mAnimSY);
            }
        }

        void setAlpha(View v, float alpha, boolean isAdded) {
            mAnimAlpha = ObjectAnimator.ofFloat(v, "alpha", alpha);
            if (isAdded) {
                mCollectList.add(mAnimAlpha);
            }
        }

        void setDuration(long time) {
            mAnimSet.setDuration(time);
        }

        /**
         * Each call adds the listener to the same set; listeners pile up until cleanAnimation
         * removes them all.
         */
        void startAnimation(Animator.AnimatorListener listener) {
            if (null != listener) {
                mAnimSet.addListener(listener);
            }
            mAnimSet.playTogether(mCollectList);
            mStarted = true;
            mAnimSet.start();
        }

        /**
         * Listeners are removed before cancel, so cancelling does not fire the end callbacks that
         * save the clip and stop the service.
         */
        void cleanAnimation(View v) {
            mStarted = false;
            mAnimSet.removeAllListeners();
            mAnimSet.cancel();
            if (null != v) {
                v.clearAnimation();
            }
            mCollectList.clear();
        }

        /** Started and not cleaned; unlike AnimatorSet.isStarted, still true inside its end callback. */
        boolean isStarted() {
            return mStarted;
        }

        private boolean mStarted;
    }

    private MyAnimSet mMyAnimSet = null;
    private MyAnimSet mPbCategoryAniset = null;
	
    /**
     * Identifies this process to the activity manager; passed with true in onStartCommand and
     * false in stopService.
     */
    final IBinder mForegroundToken = new Binder();
    IActivityManager mAm = ActivityManagerNative.getDefault();

    /**
     * Any of these events ends the session. The image is saved and copied first unless the event
     * is only a rotation hand-over or the cover being opened.
     */
    BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Screen-off and alarms end the session immediately but still save the clip and
            // announce it.
            if (Intent.ACTION_SCREEN_OFF.equals(action) || ALARM_ALERT_ACTION.equals(action)) {
                finishAfterSaveClipboard();
            } else if (GLOBAL_AIR_COMMAND_SELECTED.equals(action)) {
                Log.i(TAG, " action is com.android.server.smartclip.GAC_RAKEINSERVICE");
                // Keeps the rotation the global command chose: stopService will not restore
                // auto-rotate, and the remembered state is passed on in the broadcast.
                mKeepCurrentRotation = true;
                Intent intentForScreenRotation = new Intent(KEEP_SCREEN_ROTATION);
                intentForScreenRotation.putExtra("AutoRotation", mAutoRotation);
                mContext.sendBroadcast(intentForScreenRotation);
                Log.i(TAG, " action is com.android.server.smartclip.GAC_RAKEINSERVICE mAutoRotation " + mAutoRotation);
                finishAfterSaveClipboard();
            } else if (SVIEW_COVER_OPEN.equals(action)) {
                boolean isCoverOpen = intent.getBooleanExtra("coverOpen", false);
                Log.i(TAG, " action is com.samsung.cover.OPEN,, isCoverOpen : " + isCoverOpen);
                if (!isCoverOpen) {
                    finishAfterSaveClipboard();
                }
            } else if (KEEP_RAKE_IN_SERVICE_SCREEN_ROTATION.equals(action)) {
                Log.i(TAG, " action is com.sec.android.app.rakein.KEEP_ROTATION");
                // Only records the state; the session continues.
                mAutoRotation = intent.getBooleanExtra("AutoRotation", false);
            }
        }
    };

    /**
     * Marching-ants loop: each tick moves to the next dash phase (for example 3 goes to 4, which
     * wraps to 0), redraws, and posts itself again after 40 ms. It runs until removeCallbacks is
     * called.
     */
    Runnable mMoveStrokeRunnable = new Runnable() {
        @Override
        public void run() {
            // In segment mode the phase is frozen, so the outline stops moving while the user
            // edits.
            if(!mIsSegmentMode) {
                mStrokeShiftPosition++;
            }
            if (mStrokeShiftPosition >= LINE_DASH_COUNT) {
                mStrokeShiftPosition = 0;
            }

            // The plain lasso modes show the animation bitmap with its dashed outline; segment and
            // crop modes pass false to drawOnceStroke.
            if(!mIsSegmentMode && !mIsCropMode) {
                drawOnceStroke(true);
            }
            else if(mIsSegmentMode || mIsCropMode) {
            	drawOnceStroke(false);
            }
            // Callers remove this runnable before posting it again so that only one chain runs;
            // posting twice would double the tick rate.
            mDashHandler.postDelayed(mMoveStrokeRunnable, DASH_ANIMATION_DELAY);
        }
    };

    /**
     * When true, setCropImage smooths the raw lasso through the library before cropping; otherwise
     * the outline path stays empty.
     */
    private boolean mbEnhanceCrop = true;
	/**
	 * Set by enhancePath for the free shape only; it makes saveImageFile cut the bitmap along the
	 * path again before writing.
	 */
	private boolean mIsAntiAlising = false;
	/**
	 * Clip library holding the lasso points; enhancePath asks it for free, round or rectangle
	 * paths built from those points.
	 */
	private SmartClipLibrary mSegLib = null;
	private SmartClipParameter mSegParam = null;

    /**
     * Sets up the session before any intent arrives: system services, the call listener, the
     * window, the rotation freeze, dimensions, handlers, split-mode detection, the view tree and
     * the receivers. onStartCommand relies on all of these fields.
     */
    @Override
    public void onCreate() {
        super.onCreate();

		Log.i(TAG, "onCreate()");
        mIsServiceAlive = true;
        mContext =  getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        
        // A ringing call ends the session through finishAfterSaveClipboard. Without the
        // phone-state permission only a warning is logged and the session continues.
        if (null == mTelephonyManager) {
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }

        try {
            if (null == mPhoneStateListener) {
                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                                finishAfterSaveClipboard();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e1) {
            Log.w(TAG, "permission error");
        }

        // Window type and transparent background are set before setContentView so the layout is
        // inflated into an overlay window; the dialogs later use the same type value.
        getAttributes().type = 2097;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        // One sales-code value picks an alternative layout; all other values use the standard one.
        String salesCode = SystemProperties.get("ro.csc.sales_code");
        if (salesCode != null && "ATT".equals(salesCode)) {
            setContentView(R.layout.suggestion_app_us_att);
        } else {
            setContentView(R.layout.suggestion_app);
        }
        
        // Auto-rotate is frozen for the session and remembered in mAutoRotation so stopService can
        // turn it back on.
        if (getAutoRotation()) {
            mAutoRotation = true;
            setAutoRotation(false);
        }

        mAnimationEnded = false;
        mIsSplitMode = false;
        mCapturedImageType = SMART_CLIP_IMAGE_TYPE_DEFAULT;
        mInitDisplayOrientation = mContext.getResources().getConfiguration().orientation;
        mDisplayOrientation = mInitDisplayOrientation;
        // The sentinel -1 also seeds the float fields, which tells later code that no animation
        // position or resize rate has been computed yet.
        mIndex = ESTIMATE_INVALID_VALUE;
        mResizeRate = ESTIMATE_INVALID_VALUE;
        mStartAnimationX = ESTIMATE_INVALID_VALUE;
        mStartAnimationY = ESTIMATE_INVALID_VALUE;
        mOriginalImageData = new RectF();
        mRotateImageData = new RectF();
        mStartSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mEndSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mStartBeep = mStartSoundPool.load(mContext, R.raw.gesture_crop_pop, 1);
        mEndBeep = mEndSoundPool.load(mContext, R.raw.gesture_crop_drop, 1);
        mAppItemWidth = (int) getResources().getDimension(R.dimen.suggestion_app_item_width);
        mAppItemHeight = (int) getResources().getDimension(R.dimen.suggestion_app_item_height);
        mAppListBtnHeight = (int) getResources().getDimension(R.dimen.suggestion_app_list_button_size);
        mAppListLayoutHeight = (int) getResources().getDimension(R.dimen.suggestion_app_layout_height);
        mClippingImageMaxWidth = (int)getResources().getDimension(R.dimen.max_width_clipping_image);
        mClippingImageMaxHeight = (int)getResources().getDimension(R.dimen.max_height_clipping_image);
        mMenuWidthForAdjust = (int) getResources().getDimension(R.dimen.menu_width_adjust);
        mMenuOffsetFromImage = (int) getResources().getDimension(R.dimen.margin_menu_offset);
        mCancelBtnOffsetFromImage = (int) getResources().getDimension(R.dimen.margin_cancel_btn_offset);
        mMenuFirstLineHeight = (int) getResources().getDimension(R.dimen.menu_height);
        mCancelBtnHeight = (int) getResources().getDimension(R.dimen.cancel_btn_height);
        mCancelBtnWidth = (int) getResources().getDimension(R.dimen.cancel_btn_width);
        mMarginTopOfMenu = (int) getResources().getDimension(R.dimen.margin_top_of_menu);
        mMarginLeftOfMenu = (int) getResources().getDimension(R.dimen.margin_left_of_menu);
        mMarginRightOfDeleteBtn = (int) getResources().getDimension(R.dimen.margin_right_of_delete_btn);
        mScreenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        
        // Created here on the main thread, so posts and delayed runnables from any method,
        // including the background task, run on the UI thread.
        mDashHandler = new Handler();
        mSegmentTouchHandler = new Handler();
        // MSG_ENABLE_DEFAULT_GESTURE drops the clip off screen and saves it; MSG_CANCEL_CROP
        // discards the session. Touch and hover on the app list remove a pending default-gesture
        // message while no app is chosen.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case MSG_ENABLE_DEFAULT_GESTURE:
                        startDefaultAnimation();
                        break;
                    case MSG_CANCEL_CROP:
                        cancelSuggestionService();
                        Log.d(TAG, "MSG_CANCEL_CROP");
                        break;
                    default:
                        break;
                }
            }
        };
        mSuggestionAppInfo = new SmartClipAppInfo(mContext, getPackageManager());
        // Looks at up to 10 running tasks. Any task that fails both multi-window checks marks
        // split mode, which later enables drag and drop of the clip.
        List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo task : taskInfos) {
            if (task.getWindowingMode() != android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW) {
                continue;
            }
            mIsSplitMode = true;
        }
        // Builds the views; this also starts the dash runnable, which does nothing until initPaint
        // runs in setCropImage.
        setSuggestionpLayout();
        
		// Unregistered in several exit paths, each wrapped in a catch because stopService
		// unregisters again and a second unregister throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ALARM_ALERT_ACTION);
		filter.addAction(GLOBAL_AIR_COMMAND_SELECTED);
		filter.addAction(SVIEW_COVER_OPEN);
		filter.addAction(KEEP_RAKE_IN_SERVICE_SCREEN_ROTATION);
		registerReceiver(mIntentReceiver, filter);
        
        // Segmentation engine created now but only initialised when the loop button is pressed.
        mSegmenter = new DMCSegmentationEngine();
           	
    	// The tutorial starts in its own task and leaves no history or recents entry; the extra
    	// tells it that it was opened from this service.
    	mHelpIntent = new Intent(Intent.ACTION_MAIN);
        mHelpIntent.setClassName("com.sec.android.app.SmartClipService", "com.sec.android.app.SmartClipService.help.ReshapeTutorialActivity");
       	mHelpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
       			| Intent.FLAG_ACTIVITY_NO_HISTORY
       			| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
       	mHelpIntent.putExtra("fromSmartClipAppService", true);
           
        // Counter for non-pinboard file names; onDestroy writes it back so names keep increasing
        // across sessions.
        mSmartClipNewFileName = new SmartClipNewFileName(mContext);
    }
    
    /**
     * Reads the accelerometer-rotation system setting; a missing setting counts as off.
     */
    private boolean getAutoRotation() {
        return (Settings.System.getInt(mContext.getContentResolver(),
            Settings.System.ACCELEROMETER_ROTATION, 0) != 0);
    }

    /**
     * Freezes or thaws rotation through the window manager binder on a pool thread so the caller
     * is not blocked; a remote failure is only logged.
     */
    private void setAutoRotation(final boolean autorotate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager
                            .getService(Context.WINDOW_SERVICE));
                    if (autorotate) {
                        wm.thawRotation(TAG);
                    } else {
                        wm.freezeRotation(-1, TAG);
                    }
                } catch (RemoteException exc) {
                    Log.w(TAG, "Unable to save auto-rotate setting");
                }
            }
        });
    }

    /**
     * Wires the whole view tree and starts the dash runnable. The display size is cached here and
     * refreshed only on orientation changes. The app list is rebuilt from scratch on every call.
     */
    public void setSuggestionpLayout() {
        // Starting this early is harmless: drawOnceStroke returns at once until initPaint has
        // created the paints.
        mDashHandler.post(mMoveStrokeRunnable);

        // Size of the application area (which may leave out system bars); menus and the app list
        // are laid out against it.
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        mCurrentDisplayWidth = size.x;
        mCurrentDisplayHeight = size.y;
           
        
        mMainFrame = (FrameLayout) findViewById(R.id.main_suggestion_layout);
        mMenuHandler = (ImageView) findViewById(R.id.shape_button_handler_btn);
        mMenuView = (FrameLayout) findViewById(R.id.menu_view);
        mSubMenuView = (FrameLayout) findViewById(R.id.shape_sub_menu);
        // Swaps the stylus hover pointer while the pen is over the menu handle and restores it on
        // exit.
        mMenuHandler.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        v.setPointerIcon(CropLayerView.getSpenIcon(mContext, 5));
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        v.setPointerIcon(CropLayerView.getSpenIcon(mContext, 1));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });       
		// Dragging the handle moves the whole menu by the finger's offset from the down point:
		// down at (10,10) and a move to (25,8) shift the menu by +15 and -2. On release or cancel
		// the menu is clamped back on screen.
		mMenuHandler.setOnTouchListener(new View.OnTouchListener() {
			int OldMenuPosX = 0;
			int OldMenuPosY = 0;
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					OldMenuPosX = (int) event.getX();
					OldMenuPosY = (int) event.getY();

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Clamp after the gesture ends rather than on every move, so the menu can be
					// dragged past the edge briefly and snaps back.
					revisePositionForMenu();
					break;
				case MotionEvent.ACTION_MOVE:
					// The offset is measured in the handle's local coordinates, which move with
					// the menu, so each move event applies only the change since the last frame.
					int diffX = (int) event.getX() - OldMenuPosX;
					int diffY = (int) event.getY() - OldMenuPosY;

					mMenuView.setX(mMenuView.getX() + diffX);
					mMenuView.setY(mMenuView.getY() + diffY);

					break;
				}
				return true;
			}
		});

        mLoadingAniDimmingView = (FrameLayout) findViewById(R.id.loading_view);
        mLoadingAniDimmingView.setBackgroundColor(Color.BLACK);
        mLoadingAniDimmingView.setAlpha(0.2f);
        mLoadingAniImgView = (ImageView) findViewById(R.id.loading_image);
        mLoadingAniImgViewBg = (ImageView) findViewById(R.id.loading_image_bg);
        mViewForDimming = (ImageView) findViewById(R.id.viewfordimming);
        mViewForDimming.setBackgroundColor(Color.BLACK);
        mViewForDimming.setAlpha(0.7f);
        mViewForDimming.setVisibility(View.VISIBLE);
        
        mSmallPinboardIcon = (ImageView) findViewById(R.id.small_pinboard_image);
        mSmallPinboardIcon.setTooltipText(mSmallPinboardIcon.getContentDescription());
        mAnimImgView = (SegmentImageView) findViewById(R.id.animationview);
        mAnimImgView.setBackgroundColor(0);
        mAnimImgView.setVisibility(View.INVISIBLE);
        mCropLayerView = (CropLayerView) findViewById(R.id.cropview);
        mCropLayerView.setBackgroundColor(0);
        mCropLayerView.setVisibility(View.INVISIBLE);
        // Touch and hover both go to the crop layer's HandleTouch, which decides what to do with
        // hover moves and drags of the crop rectangle.
        mCropLayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mCropLayerView.HandleTouch(event);
            }
        });
        mCropLayerView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View arg0, MotionEvent event) {
                return mCropLayerView.HandleTouch(event);
            }
        });

        // Only stylus input edits segmentation. Finger events return false so they fall through to
        // long-click and drag handling.
        mAnimImgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bProcessedSegment=false;
                // The tool type of the pointer that caused this event decides; a finger touch
                // never starts a segmentation stroke.
                if(event.getToolType(event.getActionIndex())!=MotionEvent.TOOL_TYPE_STYLUS)
                	return bProcessedSegment;

                
                // The automatic loop mode has no stroke input; keep and discard modes record a
                // stroke and send it to the segmenter when the pen lifts.
                if (mIsSegmentMode && mSegmentMode != SegmentationMode.MODE_AUTO_LOOP_FG) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mPathEditForSegment.reset();
                            mPathEditForSegment.moveTo(event.getX(), event.getY());
                            mAnimImgView.startSegment(event.getX(), event.getY());
                            break;

                        case MotionEvent.ACTION_MOVE:
                            mPathEditForSegment.lineTo(event.getX(), event.getY());
                            mAnimImgView.setDrawPath(mPathEditForSegment, mSegmentMode, event.getX(), event.getY());
                            break;

                        // The stroke is tagged with the current mode before the task reads it, so
                        // the segmenter treats it as foreground or background.
                        case MotionEvent.ACTION_UP:
                            mAnimImgView.finishSegment();
                            mPathEditForSegment.setSegmentationMode(mSegmentMode);
                            mSegmentAsyncTask = new SegmentAsyncTask(AsyncTaskMode.AUTOSHAPE_MODE);
                            mSegmentAsyncTask.execute();
                            break;

                        default:
                            mAnimImgView.finishSegment();
                            break;

                    }
                    mAnimImgView.invalidate();
                    bProcessedSegment=true;
                }
                return bProcessedSegment;
            }
        });

        // Drag and drop of the clip is offered only in split mode, where another window can
        // receive the drop.
        if (mIsSplitMode == true) {
            mAnimImgView.setOnDragListener(this);
            mAnimImgView.setOnLongClickListener(this);
            mCropLayerView.setOnDragListener(this);
            mCropLayerView.setOnLongClickListener(this);
        }

        mAppListScrollView = (HorizontalScrollView) findViewById(R.id.applistscrollview);
        // Touching the app list while no app is chosen removes any pending default-gesture
        // message. It returns false so the scroll view still scrolls.
        mAppListScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                Log.i("mAppListScrollView", "onTouch action= " + action);

                // Both branches do the same thing; only move and up events are affected, so a down
                // event alone keeps the pending message.
                if (action == MotionEvent.ACTION_MOVE && mIndex == ESTIMATE_INVALID_VALUE) {
                    mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
                } else if (action == MotionEvent.ACTION_UP && mIndex == ESTIMATE_INVALID_VALUE) {
                    mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
                }

                return false;
            }

        });

        mPbCategorylayout = (FrameLayout) findViewById(R.id.pinboard_category_framelayout);
        mPinboardScrollView = (HorizontalScrollView) findViewById(R.id.pinboard_scrollview);
        mPinboardScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        // The animation sets survive rebuilds of the layout; they are created only once.
        if (null == mMyAnimSet) {
            mMyAnimSet = new MyAnimSet();
        }

        if (null == mPbCategoryAniset) {
            mPbCategoryAniset = new MyAnimSet();
        }

        mBottomlayout = (LinearLayout) findViewById(R.id.btn_layout);
        // Cleared before rebuilding so list positions keep matching app indices.
        mAppList.clear();

        int appInfoSize = mSuggestionAppInfo.getAvailableAppCount();
        int appIconSize = (int) getResources().getDimension(R.dimen.suggestion_app_icon_size);
        int appNameSize = (int) getResources().getDimension(R.dimen.suggestion_app_name_size);
        int appMarginWidth = (int) getResources().getDimension(R.dimen.suggestion_app_margin_width);

        // One vertical item, an icon above a single-line ellipsized label, per available app.
        // Spacer views sit between items, so three apps give five children: item, spacer, item,
        // spacer, item.
        for (int i = 0; i < appInfoSize; i++) {

            LinearLayout appIcon = new LinearLayout(this);
            appIcon.setOrientation(LinearLayout.VERTICAL);
            appIcon.setGravity(Gravity.CENTER);
            appIcon.setOnClickListener(this);
            // Hovering over an item or its label removes a pending default-gesture message while
            // no app has been chosen.
            appIcon.setOnHoverListener(new View.OnHoverListener() {

                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (mIndex == ESTIMATE_INVALID_VALUE) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_HOVER_MOVE:
                            case MotionEvent.ACTION_HOVER_EXIT:
                                mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            ViewGroup.LayoutParams appIconParams = new ViewGroup.LayoutParams(appIconSize, appIconSize);
            ImageView imgview = new ImageView(this);
            appIcon.addView(imgview, appIconParams);

            TextView text = new TextView(this);
            text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (float) appNameSize);
            text.setGravity(Gravity.CENTER);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setSingleLine(true);
            text.setTextColor(Color.WHITE);
            text.setOnHoverListener(new View.OnHoverListener() {

                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (mIndex == ESTIMATE_INVALID_VALUE) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_HOVER_MOVE:
                            case MotionEvent.ACTION_HOVER_EXIT:
                                mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            appIcon.addView(text);

            mAppList.add(appIcon);
            mBottomlayout.addView(appIcon, mAppItemWidth, mAppItemHeight);

            // No spacer after the last item, so the row ends flush.
            if ((mSuggestionAppInfo.getAvailableAppCount() - 1) != i) {
                LinearLayout LayoutForMargin = new LinearLayout(this);
                mBottomlayout.addView(LayoutForMargin, appMarginWidth, mAppItemHeight);
            }
        }

        mAppListLayout = (LinearLayout) findViewById(R.id.applist_layout);
        mAppListButton = (ToggleButton) findViewById(R.id.applist_btn);
        // The toggle's new checked state decides whether the app list slides up into full view or
        // down to just its button.
        mAppListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAniForAppListButton(mAppListButton.isChecked());
            }
        });

        mAnimationOutLine = (FrameLayout) findViewById(R.id.animationoutline);
        mAnimationOutLine.setVisibility(View.INVISIBLE);
        mShapeButtonLayout = (LinearLayout) findViewById(R.id.shape_button_layout);
        mCancelBtnLayout = (LinearLayout) findViewById(R.id.cancel_btn_layout);

        findViewByIconImageButton();
        mNormalBtn.setSelected(true);
    }
    
    /**
     * Keeps the menu fully on screen. X is limited to display width minus menu width, so on a 1080
     * px display a 300 px menu at x 900 moves to 780. Y also leaves room for the handle, the app
     * list and, in segment mode, the sub-menu.
     */
    private void revisePositionForMenu() {
        try {
            // A view that is not inflated yet raises a NullPointerException, which is caught
            // below, so the menu is simply left where it is.
            int maxX = mCurrentDisplayWidth - mMenuView.getWidth();
            int maxY = mCurrentDisplayHeight - mMenuHandler.getHeight() - mAppListScrollView.getHeight();
            

            // The sub-menu is visible only in segment mode, so only then does it reduce the room
            // below the menu.
            if (mIsSegmentMode) {
                maxY -= mSubMenuView.getHeight();
            }

            if (mMenuView.getX() < 0) {
                mMenuView.setX(0);
            } else if (mMenuView.getX() > maxX) {
                mMenuView.setX(maxX);
            }

            if (mMenuView.getY() < 0) {
                mMenuView.setY(0);
            } else if (mMenuView.getY() > maxY) {
                mMenuView.setY(maxY);
            }
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tutorial and hides this window 100 ms later with the dash loop stopped. The
     * tutorial calls finishTutorial to reverse both steps.
     */
    private void startActivityForHelp() {
        try {
            Log.d(TAG, "startTutorial");
            if (!mIsServiceAlive) {
                Log.d(TAG, "startActivityForHelp : Service is not available");
            } else {
                // The callback must be registered before the activity starts so the tutorial can
                // always find it.
                ReshapeTutorialActivity.setCallback(mCallback);
                startActivity(mHelpIntent);
                Handler handler = new Handler();
                // Hiding is delayed and checks the alive flag first, because the service might
                // stop during the delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsServiceAlive) {
                            Log.d(TAG, "startActivityForHelp.run : Service is not available");
                        } else {
                            mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                            getWindow().getDecorView().setVisibility(View.GONE);
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
		}
	}

    /**
     * Looks up every menu button and attaches its click logic. Each shape button behaves like a
     * radio button over the four shape choices, and all buttons ignore clicks once an app has been
     * chosen.
     */
    private void findViewByIconImageButton() {
        mCancelBtn = (ImageView) findViewById(R.id.cancel_btn);
        mCancelBtn.setTooltipText(mCancelBtn.getContentDescription());
        // Cancel asks for confirmation; only the positive button discards the clip, stops the dash
        // loop and ends the service.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A running segmentation is only logged; the dialog is shown anyway.
                if (!mIsAlreadyStartApp) {
                    if (mIsSegmentMode && mIsLoadingSegment) {
                        Log.e(TAG, "INO - segment is working.");
                    }

                    // The dialog window gets the same window type as the service window so it can
                    // appear over it from a service context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 5);
    				builder.setTitle(R.string.discard);
                    builder.setMessage(R.string.discard_changes);
    				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface arg0, int arg1) {
                        mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                        cancelSuggestionService();
    					}
    				});
    				builder.setNegativeButton(R.string.cancel, null);
                    mDiscardAlertDialog = builder.create();
                    WindowManager.LayoutParams lp = mDiscardAlertDialog.getWindow().getAttributes();
                    lp.type = 2097;
                    lp.token = null;
                    mDiscardAlertDialog.show();
                }
            }
        });

        mHelpBtn = (ImageView) findViewById(R.id.help_btn);
        mHelpBtn.setTooltipText(mHelpBtn.getContentDescription());
        mHelpBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    startActivityForHelp();
                }
            }
        });
        mNormalBtn = (ImageView) findViewById(R.id.shape_normal_btn);
        mNormalBtn.setTooltipText(mNormalBtn.getContentDescription());
        // Free shape: leaves segment and crop modes and rebuilds the clip from the library's free
        // path. It is ignored when already selected, so repeated taps cost nothing.
        mNormalBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    if (mIsSegmentMode && mIsLoadingSegment) {
                        Log.e(TAG, "INO - segment is working.1");
                    }
                    if (!mNormalBtn.isSelected()) {
                        mNormalBtn.setSelected(true);
                        mRoundBtn.setSelected(false);
                        mRectBtn.setSelected(false);
                        mSegmentLoopBtn.setSelected(false);

                        // Both flags must be cleared before setAutoShape, because cropBitmap reads
                        // them to choose the full-screen source and to skip positioning the crop
                        // layer.
                        mIsSegmentMode = false;
                        mIsCropMode = false;
                        mCropLayerView.setVisibility(View.GONE);
                        mCapturedImageType = SMART_CLIP_IMAGE_TYPE_DEFAULT;
                        // free style shape
                        setAutoShape(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE);
                        mAnimImgView.clearPathResult();
                        mSubMenuView.setVisibility(View.INVISIBLE);

						// Remove-then-post restarts the dash loop without leaving a second chain
						// running.
						mDashHandler.removeCallbacks(mMoveStrokeRunnable);
						mDashHandler.post(mMoveStrokeRunnable);

                    }
                }
            }
        });
        mRoundBtn = (ImageView) findViewById(R.id.round_normal_btn);
        mRoundBtn.setTooltipText(mRoundBtn.getContentDescription());
        mRoundBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    if (mIsSegmentMode && mIsLoadingSegment) {
                        Log.e(TAG, "INO - segment is working.2");
                    }
                    // Round shape follows the same steps as free shape but asks the library for
                    // shape mode 2, which also turns off the anti-alias re-cut when saving.
                    if (!mRoundBtn.isSelected()) {
                        mNormalBtn.setSelected(false);
                        mRoundBtn.setSelected(true);
                        mRectBtn.setSelected(false);
                        mSegmentLoopBtn.setSelected(false);

                        mIsCropMode = false;
                        mCropLayerView.setVisibility(View.GONE);
                        mIsSegmentMode = false;
                        mIsCropMode = false;
                        mCapturedImageType = SMART_CLIP_IMAGE_TYPE_DEFAULT;
                        // circle shape
                        setAutoShape(SmartClipLibrary.SMART_CLIP_SHAPE_ELLIPSE);
                        mAnimImgView.clearPathResult();
                        mSubMenuView.setVisibility(View.INVISIBLE);
			
						mDashHandler.removeCallbacks(mMoveStrokeRunnable);
						mDashHandler.post(mMoveStrokeRunnable);
                    }
                }
            }
        });
        mRectBtn = (ImageView) findViewById(R.id.rect_normal_btn);
        mRectBtn.setTooltipText(mRectBtn.getContentDescription());
        mRectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    if (mIsSegmentMode && mIsLoadingSegment) {
                        Log.e(TAG, "INO - segment is working.3");
                    }
                    if (!mRectBtn.isSelected()) {
                        mNormalBtn.setSelected(false);
                        mRoundBtn.setSelected(false);
                        mRectBtn.setSelected(true);
                        mSegmentLoopBtn.setSelected(false);

                        // Crop mode is set before setAutoShape so cropBitmap hands the new bounds
                        // to the crop layer, which is shown instead of the clip image.
                        mIsCropMode = true;
                        mCropLayerView.setVisibility(View.VISIBLE);
                        mAnimImgView.setVisibility(View.GONE);
                        mIsSegmentMode = false;
                        mCapturedImageType = SMART_CLIP_IMAGE_TYPE_RECTANGLE;
                        // rectangle shape
                        setAutoShape(SmartClipLibrary.SMART_CLIP_SHAPE_RECT);
                        mAnimImgView.clearPathResult();
                        mSubMenuView.setVisibility(View.INVISIBLE);
			
						mDashHandler.removeCallbacks(mMoveStrokeRunnable);
						mDashHandler.post(mMoveStrokeRunnable);
                    }
                }
            }
        });

        mSegmentLoopBtn = (ImageView) findViewById(R.id.loop_btn);
        mSegmentLoopBtn.setTooltipText(mSegmentLoopBtn.getContentDescription());
        // Enters segmentation. The segmenter is loaded with the unmasked region and the lasso loop
        // is segmented at once in the background. Undo and redo start disabled, and the dashes
        // stop so the plain clip is shown.
        mSegmentLoopBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    // A second press while already in segment mode is only logged, so the
                    // segmenter is not initialised twice.
                    if (mIsSegmentMode) {
                        Log.e(TAG, "INO - duplicate execution.4");
                    } else {
                        if (!mSegmentLoopBtn.isSelected()) {
                            mNormalBtn.setSelected(false);
                            mRoundBtn.setSelected(false);
                            mRectBtn.setSelected(false);
                            mSegmentLoopBtn.setSelected(true);

                            mIsSegmentMode = true;
                            mIsCropMode = false;
                            mCropLayerView.setVisibility(View.GONE);
                            mAnimImgView.setVisibility(View.VISIBLE);
                            mCapturedImageType = SMART_CLIP_IMAGE_TYPE_SEGMENTATION;
                            mSubMenuView.setVisibility(View.VISIBLE);
                       
							// The segmenter must be initialised before the task below calls
							// segment; the bitmap is the margin-padded region from the last
							// cropBitmap call.
							mSegmenter.initialize(mSegmentInitBitmap);

							// The first run always uses the automatic loop, which means
							// mPathLoopForSegment built from the lasso points.
							mSegmentMode = SegmentationMode.MODE_AUTO_LOOP_FG;
                            revisePositionForMenu();
			
							// The dash loop stays stopped for the whole segment session;
							// drawOnceStroke below paints the plain clip once instead.
							mDashHandler.removeCallbacks(mMoveStrokeRunnable);

                            mPathSegmentResult.clear();
                            mPathEditForSegment.reset();
                            mAnimImgView.setSegmentMode(mSegmentMode);
                            // Passing true disables both buttons regardless of the segmenter's
                            // history until the first result arrives.
                            setEnableForUndoRedoButtons(true);

                            // The constructor sets the loading flag at once, so touches are
                            // blocked even before the task starts running.
                            mSegmentAsyncTask = new SegmentAsyncTask(AsyncTaskMode.AUTOSHAPE_MODE);
                            mSegmentAsyncTask.execute();
                            // With false, drawOnceStroke shows mCropBitmap without an outline.
                            drawOnceStroke(false);
                        }
                    }
                }
            }
        });

        mSegmentKeepBtn = (ImageView) findViewById(R.id.shape_add_btn);
        mSegmentKeepBtn.setTooltipText(mSegmentKeepBtn.getContentDescription());
        mSegmentKeepBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    if (mIsLoadingSegment) {
                        Log.e(TAG, "INO - segment is working.5");
                    }

                    // Keep switches the next stylus stroke to foreground marking; the earlier
                    // stroke is dropped and the button highlight is updated.
                    if (mSegmentMode == SegmentationMode.MODE_INTELLIGENT_FG) {
                        Log.e(TAG, "INO - duplicate execution. - keep");
                    } else {
                        // Changing the mode alone starts no work; segmentation runs only when a
                        // stroke is finished in the touch handler.
                        mSegmentMode = SegmentationMode.MODE_INTELLIGENT_FG;
                        mPathEditForSegment.reset();
                        reDrawSegmentButton();
                    }
                }
            }
        });
        mSegmentDisCardBtn = (ImageView) findViewById(R.id.shape_delete_btn);
        mSegmentDisCardBtn.setTooltipText(mSegmentDisCardBtn.getContentDescription());
        mSegmentDisCardBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    if (mIsLoadingSegment) {
                        Log.e(TAG, "INO - segment is working.6");
                    }

                    // Discard switches the next stylus stroke to background marking, using the
                    // same steps as keep.
                    if (mSegmentMode == SegmentationMode.MODE_INTELLIGENT_BG) {
                        Log.e(TAG, "INO - duplicate execution. - discard");
                    } else {
                        mSegmentMode = SegmentationMode.MODE_INTELLIGENT_BG;
                        mPathEditForSegment.reset();
                        reDrawSegmentButton();
                    }
                }
            }
        });

        mSegmentUndoBtn = (ImageView) findViewById(R.id.shape_undo_btn);
        mSegmentUndoBtn.setTooltipText(mSegmentUndoBtn.getContentDescription());
        mSegmentUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    if (mIsLoadingSegment) {
                        Log.e(TAG, "INO - segment is working.7");
                    }

                    // In segment mode, undo replaces the result paths with the segmenter's
                    // previous state and redraws them. When nothing is left to undo, the session
                    // goes back to the free shape. Outside segment mode it just rebuilds the free
                    // shape.
                    if (mIsSegmentMode) {
                        if (mSegmenter.canUndo()) {
                            mAnimImgView.clearPathResult();
                            mPathSegmentResult = mSegmenter.undo();
                            for (Path p: mPathSegmentResult) {
                                mAnimImgView.setDrawResultPath(p);
                            }
                            Log.d(TAG, "test setDrawResultPath count = " + mPathSegmentResult.size());
                            setEnableForUndoRedoButtons(false);
                        } else {
                            // Leaving segmentation through undo clears results and flags and
                            // restarts the dash loop.
                            resetCropMenu();
                        }
                    } else {
                        // Outside segment mode undo and redo simply rebuild the free-shape clip.
                        setAutoShape(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE);
                    }
                }
            }
        });

        mSegmentRedoBtn = (ImageView) findViewById(R.id.shape_redo_btn);
        mSegmentRedoBtn.setTooltipText(mSegmentRedoBtn.getContentDescription());
        mSegmentRedoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!mIsAlreadyStartApp) {
                    if (mIsLoadingSegment) {
                        Log.e(TAG, "INO - segment is working.8");
                    }

                    if (mIsSegmentMode) {
                        // Redo mirrors undo with the segmenter's forward history; when nothing can
                        // be redone, nothing happens.
                        if (mSegmenter.canRedo()) {
                            mAnimImgView.clearPathResult();
                            mPathSegmentResult = mSegmenter.redo();
                            for (Path p: mPathSegmentResult) {
                                mAnimImgView.setDrawResultPath(p);
                            }
                            Log.d(TAG, "test setDrawResultPath count = " + mPathSegmentResult.size());
                            setEnableForUndoRedoButtons(false);
                        }
                    } else {
                        setAutoShape(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE);
                    }
                }
            }
        });
    }
    
    /**
     * Works out the wanted enabled state for undo and redo and only touches a button whose state
     * differs. forceDisable true, a non-segment mode or a missing segmenter disables both.
     */
    private void setEnableForUndoRedoButtons(boolean forceDisable) {
        boolean[] arr_state = {false, false}; // idx 0: Undo / idx 1: Redo
        if (false == forceDisable && mIsSegmentMode && null != mSegmenter) {
            arr_state[0] = mSegmenter.canUndo();
            arr_state[1] = mSegmenter.canRedo();
        }

        // Comparing before setting avoids redundant redraws of the buttons.
        if (null != mSegmentUndoBtn && mSegmentUndoBtn.isEnabled() != arr_state[0]) {
            mSegmentUndoBtn.setEnabled(arr_state[0]);
        }

        if (null != mSegmentRedoBtn && mSegmentRedoBtn.isEnabled() != arr_state[1]) {
            mSegmentRedoBtn.setEnabled(arr_state[1]);
        }
    }

    /**
     * Goes back from segmentation to the free shape. Results are cleared before setAutoShape so
     * cropBitmap takes the full-screen branch even though mIsSegmentMode is still true at that
     * point.
     */
    private void resetCropMenu() {
        mPathSegmentResult.clear();
        mAnimImgView.clearPathResult();
        // Rebuilds mPathOfCurve from the library points and cuts a new clip from the screen
        // capture.
        setAutoShape(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE);
        mIsSegmentMode = false;
        mIsCropMode = false;  
        mCapturedImageType = SMART_CLIP_IMAGE_TYPE_DEFAULT;
        mNormalBtn.setSelected(true);
        mSegmentLoopBtn.setSelected(false);
        mSubMenuView.setVisibility(View.INVISIBLE);

        mDashHandler.post(mMoveStrokeRunnable);
    }
	
    /**
     * Only the active stroke mode is highlighted: keep for foreground, discard for background,
     * neither for the automatic loop or no mode.
     */
    private void reDrawSegmentButton() {

        if (mSegmentMode == SegmentationMode.MODE_AUTO_LOOP_FG || mSegmentMode == SegmentationMode.MODE_NONE) {
            mSegmentKeepBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            mSegmentDisCardBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        } else if (mSegmentMode == SegmentationMode.MODE_INTELLIGENT_FG) {
            mSegmentKeepBtn.setBackgroundResource(R.drawable.smart_clip_sub_btn_left_press);
            mSegmentDisCardBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        } else if (mSegmentMode == SegmentationMode.MODE_INTELLIGENT_BG) {
            mSegmentKeepBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            mSegmentDisCardBtn.setBackgroundResource(R.drawable.smart_clip_sub_btn_center_press);
        }
    }
	
    /**
     * Starts a clip session from the lasso intent. The points, crop rectangle and repository are
     * read, the clip is built, and the opening animation is scheduled. Missing points, a missing
     * repository or a failed capture stop the service at once and return early. An intent without
     * extras still fills the app list.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        ArrayList<Point> PointList = new ArrayList<Point>();

        try {
            // Keeps the process at foreground priority for the session; stopService reverses it
            // with the same token.
            mAm.setProcessImportant(mForegroundToken, android.os.Process.myPid(), true, TAG);
        } catch (RemoteException e) {
            Log.d(TAG, "setProcessForeground : " + e);
        }

        if (intent != null) {
            Bundle suggestionInfo = intent.getExtras();
            // The start sound plays as soon as any intent arrives, before its contents are
            // checked.
            mStartSoundPool.play(mStartBeep, 1, 1, 0, 0, 1);
            if (suggestionInfo != null) {
                PointList.clear();
                // Replaces the empty list created above; it is assumed to be present whenever
                // extras exist.
                PointList = suggestionInfo.getParcelableArrayList("cropPointList");
                Log.i(TAG, "PointList.size() : " + PointList.size());
                // An empty lasso cannot be cut, so the session ends before any capture happens.
                if (PointList.size() == 0) {
                    Log.i(TAG, "Pointsize is 0 StopService" + PointList.size());
                    mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                    stopService();
                    return START_STICKY_COMPATIBILITY;
                }
                // The on-screen bounds of the lasso, stored as floats for the animation
                // arithmetic.
                Rect cropImageRect = (Rect) suggestionInfo.getParcelable("cropRect");
                mOriginalImageData.set(cropImageRect);
                mRepository = (SmartClipDataRepositoryImpl) suggestionInfo
                        .getParcelable("repository");
                // The repository supplies meta tags and content type and receives the saved image
                // path, so the session cannot go on without it.
                if (null == mRepository) {
                    Log.i(TAG, "Repository is null! StopService");
                    mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                    stopService();
                    return START_STICKY_COMPATIBILITY;
                }

                // Cached for later use; the long-click drag reads tags straight from the
                // repository instead.
                mMetaTags = (SmartClipMetaTagArrayImpl) mRepository.getAllMetaTag();
                mContentType = mRepository.getContentType();

				// Capture and crop happen here; a null screenshot, for example on protected
				// content, makes this return false.
				if (false == setCropImage(PointList, cropImageRect)) {
                    Log.i(TAG, "setCropImage is null! StopService");
                    mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                    stopService();
                    return START_STICKY_COMPATIBILITY;
                }

                // The launch broadcast goes out only after the clip exists.
                mContext.sendBroadcast(new Intent(SMART_CLIP_SERVICE_LAUNCHED));

                // Copies of a previous save, if any; saveImageFile keeps them current.
                if (null != mCropBitmapForAnimation) {
                    mCropBitmapForAnim = mCropBitmapForAnimation;
                }
                if (null != mImageFilePath) {
                    mCropPath = mImageFilePath;
                }

                if (null != mImageUri) {
                    mCropUri = mImageUri;
                }

                // Example: a 1080 x 1920 display gives 1080 / 1920 = 0.5625 in either orientation.
                if (mCurrentDisplayWidth > mCurrentDisplayHeight) {
                    mResizeRate = (float) mCurrentDisplayHeight / mCurrentDisplayWidth;
                } else {
                    mResizeRate = (float) mCurrentDisplayWidth / mCurrentDisplayHeight;
                }

                // Each edge moves inward by half of width x rate, so an 800 px wide crop at rate
                // 0.5625 loses 225 px per side and becomes 350 px wide. This smaller box is used
                // when the clip must fit after rotation.
                mRotateImageData.left = mOriginalImageData.left + (mOriginalImageData.width() * mResizeRate / 2.0f);
                mRotateImageData.right = mOriginalImageData.right - (mOriginalImageData.width() * mResizeRate / 2.0f);
                mRotateImageData.top = mOriginalImageData.top + (mOriginalImageData.height() * mResizeRate / 2.0f);
                mRotateImageData.bottom = mOriginalImageData.bottom - (mOriginalImageData.height() * mResizeRate / 2.0f);
                // The start corner is the original crop position; the opening animation below
                // moves the clip to the centre.
                mStartAnimationX = mOriginalImageData.left;
                mStartAnimationY = mOriginalImageData.top;
                Log.d(TAG, "mOriginalImageData.bottom" + mOriginalImageData.bottom + "mCurrentDisplayHeight"
                        + mCurrentDisplayHeight + "mAppItemHeight :" + mAppItemHeight);

				// Posted so it runs after onStartCommand returns. The x and y put the clip's
				// centre at the display centre: an 800 x 600 clip on 1080 x 1920 starts at (140,
				// 660).
				mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(true, (mCurrentDisplayWidth / 2.0f) - (mOriginalImageData.width() / 2.0f), (mCurrentDisplayHeight / 2.0f) - (mOriginalImageData.height() / 2.0f));
                    }
                });
            }
            // The suggestion list is filled with the current path and URI and the window
            // attributes, then applied to the item views built earlier.
            mSuggestionAppInfo.setSuggestionInfo(mCropPath, mCropUri, getAttributes());
            mSuggestionAppInfo.applySuggestionAppInfo(mAppList);

            // If the items are wider than the display, for example six 180 px items on a 1000 px
            // screen, the row starts one item to the left and slides back once the up animation
            // ends, which hints that it scrolls.
            if ((mAppItemWidth * mAppList.size()) > mCurrentDisplayWidth) {
                mBottomlayout.setX(-mAppItemWidth);
            }
            
            Animation an = AnimationUtils.loadAnimation(this, R.anim.up_layer);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                // Runs the slide-back only under the same overflow condition that set the start
                // offset.
                @Override
                public void onAnimationEnd(Animation arg0) {
                    if ((mAppItemWidth * mAppList.size()) > mCurrentDisplayWidth) {
                        mBottomlayout.animate().translationX(0);
                        mBottomlayout.animate().setDuration(300);
                        mBottomlayout.animate().setInterpolator(new AccelerateInterpolator());
                        mBottomlayout.animate().start();
                    }
                }             
            });
            mBottomlayout.startAnimation(an);
        }

        // The normal path does not ask to be restarted; only the early exits above return the
        // compatibility value.
        return START_NOT_STICKY;
    }

    /**
     * Captures the screen, feeds the lasso points to the clip library, builds the loop path for
     * segmentation and cuts the first clip. Returns false only when the screenshot fails;
     * PointList must not be empty because its first point is read directly.
     */
    private boolean setCropImage(ArrayList<Point> PointList, Rect cropImageRect) {
		
		// The capture must come first: every later step crops from mScreenBitmap and reads display
		// metrics set during capture.
		if (GetDefaultDisplayBimap() == null) {
			Log.i(TAG,"GetDefaultDisplayBimap() is null return false");
			return false;
		}

		// Creates the paints; until now the dash loop has been a no-op because mPathPaintWhite was
		// null.
		initPaint();

        initializeSpenClip();
        mMinCoordX = cropImageRect.left;
        mMinCoordY = cropImageRect.top;
        mMaxCoordX = cropImageRect.right;
        mMaxCoordY = cropImageRect.bottom;

        mCropImageWidth = mMaxCoordX - mMinCoordX;
        mCropImageHeight = mMaxCoordY - mMinCoordY;

        // The loop path is made relative to the crop rectangle and shifted by the margin: point
        // (500,700) with crop corner (300,400) becomes (240,340). This matches the origin of a
        // bitmap padded by 40 px.
        mPathLoopForSegment.reset();
        mPathLoopForSegment.moveTo((PointList.get(0).x) - cropImageRect.left + IMAGE_MARGIN_FOR_SEGMENT_INIT,
                (PointList.get(0).y) - cropImageRect.top + IMAGE_MARGIN_FOR_SEGMENT_INIT);

        // Library points stay in screen coordinates, because the library's paths are cut straight
        // from the full-screen capture.
        for (int i = 0, pointListSize = PointList.size(); pointListSize > i; i++) {
            mSegLib.addPoint((float) (PointList.get(i).x), (float) (PointList.get(i).y));
            mPathLoopForSegment.lineTo((float) ((PointList.get(i).x) - cropImageRect.left + IMAGE_MARGIN_FOR_SEGMENT_INIT),
                    (float) ((PointList.get(i).y) - cropImageRect.top + IMAGE_MARGIN_FOR_SEGMENT_INIT));
        }
        Log.i(TAG, "PointList size  x : " + PointList.size());
		// The outline enhancement asks for the free, smoothed path; with enhancement off,
		// mPathOfCurve stays the empty path made in initSPenSegmentLibrary.
		if (mbEnhanceCrop)
			enhancePath(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE);
        // Cuts the first clip and builds the animation bitmap the opening animation needs.
        cropBitmap();
				
		return true;
    }
    
    /**
     * Replaces the outline with the library's path for the given mode and cuts a fresh clip from
     * it; see enhancePath for the modes.
     */
    private void setAutoShape(int shapeMode) {      
		enhancePath(shapeMode);
        cropBitmap();
    }
    
    /**
     * Cuts the clip along mPathOfCurve. It expects mPathOfCurve in screen coordinates, which is
     * why every call follows enhancePath, and it leaves the path moved into clip coordinates. It
     * rebuilds mSegmentInitBitmap, mCropBitmap and the animation bitmap, starts a fade when an
     * earlier animation bitmap exists, and updates the crop layer in rectangle mode.
     */
    private void cropBitmap() {
        Bitmap cropTempBitmap = null;
        Canvas canvasForCrop = null;
        
        // With segment results the clip is cut from the current clip bitmap; otherwise from a
        // full-display copy of the capture.
        if (!(mPathSegmentResult.isEmpty()) && mIsSegmentMode) {
            cropTempBitmap = Bitmap.createBitmap(mCropBitmap.getWidth(), mCropBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvasForCrop = new Canvas(cropTempBitmap);
            canvasForCrop.drawBitmap(mCropBitmap, 0, 0, null);
        } else {		
            // Old results are dropped whenever the screen-capture branch is taken, so results
            // never outlive a shape change.
            mPathSegmentResult.clear();

			cropTempBitmap = Bitmap.createBitmap(mCurrentDisplayWidth, mCurrentDisplayHeight, Bitmap.Config.ARGB_8888);
			canvasForCrop = new Canvas(cropTempBitmap);
			canvasForCrop.drawBitmap(mScreenBitmap, 0, 0, null);		
		}
        // The bounds are grown by the 40 px margin: path bounds (100,200)-(500,600) become
        // (60,160)-(540,640), a 480 x 480 clip.
        RectF cropBoundrectF = new RectF();
        mPathOfCurve.computeBounds(cropBoundrectF, false);

        cropBoundrectF.left = cropBoundrectF.left - IMAGE_MARGIN_FOR_SEGMENT_INIT;
        cropBoundrectF.top = cropBoundrectF.top - IMAGE_MARGIN_FOR_SEGMENT_INIT;
        cropBoundrectF.right = cropBoundrectF.right + IMAGE_MARGIN_FOR_SEGMENT_INIT;
        cropBoundrectF.bottom = cropBoundrectF.bottom + IMAGE_MARGIN_FOR_SEGMENT_INIT;

        // If the padded width or height is larger than the display, that axis is reset to the full
        // display extent.
        if (cropBoundrectF.width() > mDisplay.getWidth()) {
            cropBoundrectF.left = 0;
            cropBoundrectF.right = mDisplay.getWidth();
        }
        if (cropBoundrectF.height() > mDisplay.getHeight()) {
            cropBoundrectF.top = 0;
            cropBoundrectF.bottom = mDisplay.getHeight();
        }

        // Unmasked pixels of the padded region, copied from the capture, for the segmenter to work
        // on.
        mSegmentInitBitmap = Bitmap.createBitmap((int) cropBoundrectF.width(), (int) cropBoundrectF.height(),
                Bitmap.Config.ARGB_8888);

        Rect displayRect = new Rect(0, 0, (int) cropBoundrectF.width(), (int) cropBoundrectF.height());
       
		Canvas SegmentInitcanvas = new Canvas(mSegmentInitBitmap);
        Rect marginRect = setRectSegmentMarginImage(cropBoundrectF);
        // The source rectangle is the padded bounds truncated to integers; the destination is the
        // whole new bitmap.
        SegmentInitcanvas.drawBitmap(mScreenBitmap, marginRect, displayRect, null); 
				
        // Clipping to everything outside the path and clearing it leaves only the lassoed pixels
        // opaque in the temporary copy.
        canvasForCrop.clipPath(mPathOfCurve, Region.Op.DIFFERENCE);
        canvasForCrop.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
       
        // The cleared copy is then cut to the padded bounds, so the clip bitmap is exactly the
        // region's size.
        mCropBitmap = Bitmap.createBitmap((int) cropBoundrectF.width(), (int) cropBoundrectF.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvasFinal = new Canvas(mCropBitmap);
        mSrcRectForCrop = new Rect((int) cropBoundrectF.left, (int) cropBoundrectF.top, (int) cropBoundrectF.right,
                (int) cropBoundrectF.bottom);
        mDstRectForCrop = new Rect(0, 0, (int) cropBoundrectF.width(), (int) cropBoundrectF.height());
        canvasFinal.drawBitmap(cropTempBitmap, mSrcRectForCrop, mDstRectForCrop, null);

        // The previous animation bitmap is copied before being replaced; the copy's presence
        // starts the fade below.
        if (null != mCropBitmapForAnimation) {
            mCropBitmapForAnimationBefore = Bitmap.createBitmap(mCropBitmapForAnimation);
        }
        // 2 px larger in each direction than the clip, leaving a transparent strip on the right
        // and bottom.
        mCropBitmapForAnimation = Bitmap.createBitmap((int) cropBoundrectF.width() + 2, (int) cropBoundrectF.height() + 2,
                Bitmap.Config.ARGB_8888);
        mCanvasFinalForAnimation = new Canvas(mCropBitmapForAnimation);
        // Same rectangle as source and destination, so the clip is copied at (0,0) without
        // scaling.
        mCanvasFinalForAnimation.drawBitmap(mCropBitmap, mDstRectForCrop, mDstRectForCrop, null);
        // Moves the outline into clip-bitmap coordinates so drawOnceStroke and the crop layer can
        // draw it directly over the clip.
        mPathOfCurve.offset(-mSrcRectForCrop.left, -mSrcRectForCrop.top);
        
    	mPathOfCurve.computeBounds(mRectCropF, false);
    	
        // The fade is skipped on the first cut of a session, when no earlier bitmap existed.
        if (null != mCropBitmapForAnimationBefore) {
            startAniForTransitionSegment();
        }
        
        // In rectangle mode the crop layer is put on top of the clip image and given the path's
        // bounds as its starting and limiting rectangles.
        if (mIsCropMode) {
            mCropLayerView.setX(mAnimImgView.getX());
            mCropLayerView.setY(mAnimImgView.getY());
            mCropLayerView.setCropRect(mRectCropF);
            mCropLayerView.setBoundRect(new Rect((int)mRectCropF.left, (int)mRectCropF.top,
            		(int)mRectCropF.right, (int)mRectCropF.bottom));
        }
    }
    
    /**
     * Truncates the float bounds to integers, so 60.7 becomes 60.
     */
    private Rect setRectSegmentMarginImage(RectF cropBoundrectF) {
        Rect resultRect = new Rect();
        resultRect.left = (int) cropBoundrectF.left;
        resultRect.top = (int) cropBoundrectF.top;
        resultRect.right = (int) cropBoundrectF.right;
        resultRect.bottom = (int) cropBoundrectF.bottom;
        return resultRect;
    }

	
    /**
     * Creates a fresh library and outline path, clears any points, and sets the outline parameters
     * with the flags shown; this must happen before points are added.
     */
    private void initializeSpenClip() {
       
		initSPenSegmentLibrary();
		mSegLib.resetPoints();
		mSegParam = mSegLib.getCustomSmartClipParameter(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE);
        mSegParam.mbRounding = false;
        mSegParam.mbCircular = true;
		mSegParam.mbLinearShape = false;
    	mSegParam.mbTrim = true;
		mSegLib.setCustomSmartClipParameter(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE, mSegParam);
    }


    /**
     * Builds the four phase-shifted dash effects and the two outline paints; called from
     * setCropImage once per session.
     */
    private void initPaint() {
        mDashPath = new DashPathEffect[LINE_DASH_COUNT];
        for (int idx = 0; idx < LINE_DASH_COUNT; idx++) {
            // Index 0 to 3 gives phases 0, 4, 8 and 12 px of the 16 px dash period.
            mDashPath[idx] = new DashPathEffect(new float[] { LINE_DASH_WIDTH, LINE_DASH_SPACE}, idx * LINE_DASH_PHASE);
        }

        // The white stroke, 2 px wide, gets the current dash effect on every tick.
        mPathPaintWhite = new Paint();
        mPathPaintWhite.setAntiAlias(true);
        mPathPaintWhite.setColor(Color.WHITE);
        mPathPaintWhite.setStyle(Paint.Style.STROKE);
        mPathPaintWhite.setStrokeWidth(ESTIMATE_STROKE_WIDTH);

        // The black stroke has no dash effect and is 4 px wide, so it shows as a border on both
        // sides of the white dashes.
        mPathPaintBlack = new Paint();
        mPathPaintBlack.setAntiAlias(true);
        mPathPaintBlack.setColor(Color.BLACK);
        mPathPaintBlack.setStyle(Paint.Style.STROKE);
        mPathPaintBlack.setStrokeWidth(LINE_DASH_PHASE);
    }


    /**
     * Shows the dimmed loading overlay with a spinning icon. The 500 ms rotation restarts itself
     * from its end callback, so it spins until stopAniForLoading clears it.
     */
    private void startAniForLoading() {
        mLoadingAniImgView.clearAnimation();
        BitmapDrawable tempDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.hover_g_ic_rotate);
        Bitmap tempBitmap = tempDrawable.getBitmap();

        Rect rectForAnimation = new Rect(0, 0, tempDrawable.getIntrinsicWidth(), tempDrawable.getIntrinsicHeight());
        Bitmap bitmapForAnimation = Bitmap.createBitmap(tempDrawable.getIntrinsicWidth(), tempDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas animationCanvas = new Canvas(bitmapForAnimation);
        animationCanvas.drawBitmap(tempBitmap, rectForAnimation, rectForAnimation, null);
        // Turns a full circle around the image centre at constant speed.
        Animation ani = new RotateAnimation(0.0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ani.setDuration(500);
        ani.setInterpolator(new LinearInterpolator());

        ani.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the same animation gives an endless spin without a repeat count.
                mLoadingAniImgView.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mLoadingAniImgView.setImageBitmap(bitmapForAnimation);
        mLoadingAniDimmingView.setVisibility(View.VISIBLE);
        mLoadingAniImgView.setVisibility(View.VISIBLE);
        mLoadingAniImgViewBg.setVisibility(View.VISIBLE);
        mLoadingAniImgView.startAnimation(ani);
    }
	
    /**
     * Hides the overlay and stops the spinner; called from every task's onPostExecute.
     */
    private void stopAniForLoading() {
        mLoadingAniImgView.clearAnimation();
        mLoadingAniImgView.setImageBitmap(null);
        mLoadingAniDimmingView.setVisibility(View.GONE);
        mLoadingAniImgView.setVisibility(View.GONE);
        mLoadingAniImgViewBg.setVisibility(View.GONE);
    }

	/**
	 * Paints one frame of the outline and chooses which bitmap the clip view shows. It does
	 * nothing until initPaint has run.
	 */
	private void drawOnceStroke(boolean isDrawEdgeEffect) {

		// Guards against the ticks that start in setSuggestionpLayout before the paints and
		// bitmaps exist.
		if (null != mPathPaintWhite) {
			mPathPaintWhite.setPathEffect(mDashPath[mStrokeShiftPosition]);

			// The outline is drawn straight into the animation bitmap each tick, black first and
			// then white dashes; crop mode skips it because the crop layer draws its own frame.
			if ((!mIsDoingTransition) && (!mIsCropMode)) {
				mCanvasFinalForAnimation.drawPath(mPathOfCurve, mPathPaintBlack);
				mCanvasFinalForAnimation.drawPath(mPathOfCurve, mPathPaintWhite);
			}
			// When edge drawing is off outside crop mode, the plain clip without outline is shown,
			// which segment mode relies on.
			if (!isDrawEdgeEffect && !mIsCropMode) {
				mAnimImgView.setImageBitmap(mCropBitmap);
			} else {
				if (!mIsDoingTransition || mIsCropMode) {
                	mAnimImgView.setImageBitmap(mCropBitmapForAnimation);
				}
			}
		}
	}

	/**
	 * Takes a full-resolution screenshot of the real display and turns it to the current
	 * orientation, storing it in mScreenBitmap. Returns null and shows a toast when capture fails.
	 */
	private Bitmap GetDefaultDisplayBimap() {
		Log.i(TAG, "GetDefaultDisplayBimap");
		final int MIN_LAYER = 20000;
		final int MAX_LAYER = 200000;

		mDisplayMetrics = new DisplayMetrics();
		mDisplay = ((WindowManager) mContext.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		mDisplay.getRealMetrics(mDisplayMetrics);

		Bitmap bitmap = null;
    	// Real metrics include system bars, so the capture covers the whole panel.
    	int currentRotation = mDisplay.getRotation();
        int screenWidth = Math.abs(mDisplayMetrics.widthPixels);
        int screenHeight = Math.abs(mDisplayMetrics.heightPixels);
        int lcdWidth = screenWidth;
        int lcdHeight = screenHeight;
        // The screenshot call takes the panel's natural size, so width and height are swapped for
        // 90 and 270 degree rotations.
        switch (currentRotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                lcdWidth = screenHeight;
                lcdHeight = screenWidth;
                break;
        }
        // Looks up a four-int screenshot method by reflection, first on Surface, then on
        // SurfaceControl, then on the device's DeviceScreenCapture. If none exists the method stays
        // null and the invoke below fails into the catch.
        Method screenShotMethod = null;
        try {
            screenShotMethod = Surface.class.getMethod("screenshot", new Class[]{int.class, int.class, int.class, int.class});
        } catch (NoSuchMethodException ex) {
            try {
                Class<?> c = Class.forName("android.view.SurfaceControl");
                screenShotMethod = c.getMethod("screenshot", new Class[]{int.class, int.class, int.class, int.class});
            } catch (Exception e) {
                try {
                    screenShotMethod = Class.forName("android.view.DeviceScreenCapture").getMethod("screenshot",
                            int.class, int.class, int.class, int.class);
                } catch (Exception e2) {
                }
                Log.e(TAG, "getFullScreenShotBitmap : exception throwed during access android.view.SurfaceControl.screenshot() e=" + ex);
            }
        }
        try {
            Log.d(TAG, "getFullScreenShotBitmap : screenShotMethod=" + screenShotMethod);
            // Static call with width, height and the layer range given by MIN_LAYER and MAX_LAYER.
            mScreenBitmap = (Bitmap) screenShotMethod.invoke(null, new Object[]{Integer.valueOf(lcdWidth), Integer.valueOf(lcdHeight), MIN_LAYER, MAX_LAYER});
        } catch (Exception e) {
            Log.e(TAG, "getFullScreenShotBitmap : failed to invoke screenshot() method : " + e);
        }
        // A null result leaves the session without a clip; setCropImage then returns false.
        if (mScreenBitmap == null) {
            Log.e(TAG, "Could not capture the screen! lcdWidth=" + lcdWidth + " lcdHeight=" + lcdHeight + " rotation=" + currentRotation);
            Toast.makeText(mContext, R.string.unable_to_capture_screen_drm_proteced_image, Toast.LENGTH_SHORT).show();
        } else {
             // Example for ROTATION_90 on a 1920 x 1080 screen: the 1080 x 1920 capture is drawn
             // centred at (960,540) and turned 270 degrees about that point, so it fills the
             // landscape bitmap.
             if (currentRotation != Surface.ROTATION_0) {
                float rotationDegrees = getDegreesForRotation(currentRotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(rotatedBitmap);
                Point srcBmpCenter = new Point(mScreenBitmap.getWidth() / 2, mScreenBitmap.getHeight() / 2);
                Point dstBmpCenter = new Point(rotatedBitmap.getWidth() / 2, rotatedBitmap.getHeight() / 2);
                c.rotate(rotationDegrees, dstBmpCenter.x, dstBmpCenter.y);
                c.drawBitmap(mScreenBitmap, (dstBmpCenter.x - srcBmpCenter.x), (dstBmpCenter.y - srcBmpCenter.y), null);
                c.setBitmap(null);
                mScreenBitmap = rotatedBitmap;
            }
            bitmap = mScreenBitmap;
        }
        return bitmap;
    }

    /**
     * Returns the clip storage directory from the provider and caches it after the first
     * successful query. A missing provider or empty result returns null and caches nothing, so the
     * next call queries again.
     */
    public String getImageStoragePath(Context context) {
        if (mImageStorageBasePath == null) {
            Cursor cursor = context.getContentResolver().query(Uri.parse(IMAGE_STORAGE_PATH_URI), null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    mImageStorageBasePath = cursor.getString(cursor.getColumnIndex("storage_path"));
                }
                cursor.close();
            }
        }

        return mImageStorageBasePath;
    }

    /**
     * Writes the final clip as a PNG and records its path and URI. Crop mode and the free shape
     * cut the bitmap again along their paths; segment results replace it with the segmenter's
     * image. The repository is told the path and shape kind. It always returns true, and write
     * failures are only printed.
     */
    private boolean saveImageFile(boolean IsPinboardSave) {

    	long mImageTime = System.currentTimeMillis();
    	String imageDate = null;
    	// Pinboard saves are named by timestamp; other saves use the next value of the persistent
    	// file counter.
    	if (IsPinboardSave)
    		imageDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(mImageTime));
    	else
    		imageDate = String.format("NormalAppImage[%d]", mSmartClipNewFileName.getIndex(SmartClipNewFileName.IndexMode.FILE));
	
    	// The directory can be null if the provider gave nothing; the format then puts the text
    	// "null" into the path.
    	String imageDir = getImageStoragePath(mContext);
    	String imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE, imageDate);
    	mImageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, imageDir, imageFileName);

        // Cuts again along the crop layer's drawn path in rectangle mode, or along the outline in
        // free mode, passing true for the library's final flag.
        if (mIsCropMode) {
            mCropBitmap = ClipImageLibrary.cropImagePath(mCropBitmap, mCropLayerView.getDrawPath(), null, true);
        } else if (mIsAntiAlising) {
            mCropBitmap = ClipImageLibrary.cropImagePath(mCropBitmap, mPathOfCurve, null, true);
        }

        // With an app chosen the segmenter is asked for result 0; before a choice, for example on
        // screen-off, it is asked for its default result.
        if (mIsSegmentMode && !mPathSegmentResult.isEmpty()) {
            if (mIndex >= 0) {
                mCropBitmap = mSegmenter.getResultImageSegment(0);
            } else {
                mCropBitmap = mSegmenter.getResultImageSegment();
            }
        }

		// The directory is created if missing; PNG ignores the quality value, so the write is
		// lossless.
		try {
    		File dir = new File(imageDir);
			if (!dir.exists())
				dir.mkdirs();

			File file = new File(mImageFilePath);
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			mCropBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
            e.printStackTrace();
        }

    	// Built even when writing failed, so later steps always have a URI to pass on.
    	mImageUri = Uri.parse("file:" + mImageFilePath);
    	mCropPath = mImageFilePath;
    	mCropUri = mImageUri;

        // The repository keeps the file path together with the shape kind.
        if (null != mImageFilePath && null != mRepository) {
            mRepository.setCapturedImage(mImageFilePath, mCapturedImageType);
        }

        return true;
    }
   
    /**
     * Returns the turn that undoes a display rotation: 90 gives 270, 270 gives 90, 180 stays 180,
     * anything else gives 0.
     */
    private float getDegreesForRotation(int value) {
    	float w;
        switch (value) {
        	case Surface.ROTATION_90:
            	w = 270;
            	break;
        	case Surface.ROTATION_180:
            	w = 180;
            	break;
        	case Surface.ROTATION_270:
            	w = 90;
            	break;
        	default:
            	w = 0;
            	break;
        }
        return w;
    }
    
    /**
     * Drops the clip to the bottom edge while fading it to 10 percent over 500 ms. When that ends
     * it saves the clip, announces it to the clipboard service, hands the file to the suggestion
     * info, slides the app list down and stops the service.
     */
    public void startDefaultAnimation() {
        mMyAnimSet.cleanAnimation(mAnimImgView);
        
        mMyAnimSet.setY(mAnimImgView, mCurrentDisplayHeight, true);
        mMyAnimSet.setAlpha(mAnimImgView, 0.10f, true);
        mMyAnimSet.setDuration(500);
        // Earlier listeners were removed by cleanAnimation above, so only this listener reacts to
        // the end.
        mMyAnimSet.startAnimation(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimationOutLine.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "onAnimationEnd-Default[" + animation + "]" + mMyAnimSet.isStarted());
                mAnimationEnded = true;
                mAnimImgView.setImageBitmap(null);
                mAnimImgView.setVisibility(View.INVISIBLE);
             
                // The save and exit steps run only while the set still reports started inside the
                // end callback.
                if(mMyAnimSet.isStarted()) {
                    saveImageFile(false);
                	saveImageClipboard();
                    mSuggestionAppInfo.setImageStreamIntent(mImageFilePath, mImageUri);
                    Animation an = AnimationUtils.loadAnimation(mContext, R.anim.down_layer);
                    an.setAnimationListener(new Animation.AnimationListener() {                                   

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            Intent intentForVideoPlay = new Intent("com.sec.android.app.videoplayer.VIDEOPLAYER_PLAY");
                            mContext.sendBroadcast(intentForVideoPlay);
                            	
                            try {
                                unregisterReceiver(mIntentReceiver);
                            } catch (IllegalArgumentException e) {}

                            mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                            stopService();
                        }
                    });
                    mBottomlayout.startAnimation(an);
                }                
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
    
    /**
     * Shows or finishes the clip animation. needCreation true places the clip at (x,y) and fades
     * it in. false flies it to (x,y) as it shrinks and fades, then launches the chosen target.
     * Once a finishing animation has ended the method does nothing, but it still returns true.
     */
    public boolean startAnimation(boolean needCreation, float x, float y) {
        Log.i(TAG, "startAnimation" + " needCreation=" + needCreation);
        int[] point = new int[2];

        // Pending default-gesture messages and running animations are cleared first so the new
        // animation fully replaces them.
        if (mAnimationEnded == false) {
            mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
            mMyAnimSet.cleanAnimation(mAnimImgView);
            if (needCreation == true) {
                mAnimImgView.setImageBitmap(null);
                // After a rotation, a clip larger than the new display is scaled to the shrunk
                // mRotateImageData box.
                if (mInitDisplayOrientation != mDisplayOrientation
                        && (mOriginalImageData.width() > mCurrentDisplayWidth || mOriginalImageData.height() > mCurrentDisplayHeight)) {
                    mResizeForAnim = Bitmap.createScaledBitmap(mCropBitmapForAnim, (int)mRotateImageData.width(), (int)mRotateImageData.height(), false);
                    mAnimImgView.setImageBitmap(mResizeForAnim);
                } else if (mOriginalImageData.height() > mCurrentDisplayHeight) {
                    int HeightGap = (int)mOriginalImageData.height() - mCurrentDisplayHeight;
                    mResizeForAnim = Bitmap.createScaledBitmap(mCropBitmapForAnim, (int)mOriginalImageData.width(), (int)mOriginalImageData.height() - HeightGap, false);
                    mAnimImgView.setImageBitmap(mResizeForAnim);
                    Log.i(TAG, "HeightGap : " + HeightGap);

                } else {
                    mAnimImgView.setImageBitmap(mCropBitmapForAnim);
                }
                
                // Negative positions are clamped to 0, so an oversized clip starts at the top-left
                // corner instead of off screen.
                if (x < 0) x = 0;
                if (y < 0) y = 0;
                
                mAnimImgView.setX(x);
                mAnimImgView.setY(y);
                
                mMyAnimSet.setAlpha(mAnimImgView, 1.0f, true);
                mMyAnimSet.startAnimation(null);
                
                // Menu placement next to the clip happens only on models whose name starts with
                // one of these two prefixes.
                if (Build.MODEL.startsWith("SM-P60") || Build.MODEL.startsWith("SM-P90")) {
                 	adjustMenuLocation(x, y);   
                }
                
                mAnimImgView.getLocationInWindow(point);
                
                // If the clip's bottom reaches into the app-list strip, the list toggle button is
                // shown so the user can move the list.
                if (point[1] + mOriginalImageData.height() > mCurrentDisplayHeight - mAppItemHeight) {
                    mAppListButton.setVisibility(View.VISIBLE);
                }
                mAnimationOutLine.setVisibility(View.VISIBLE);
            } else {
            	
                // Views are placed by their top-left corner, so half the size is subtracted to
                // land the clip's centre on the target point.
                mMyAnimSet.setXY(mAnimImgView, x - mAnimImgView.getWidth() * 0.5f, y - mAnimImgView.getHeight() * 0.5f, true);
                mMyAnimSet.setScaleXY(mAnimImgView, 0.2f, 0.2f, true);
                mMyAnimSet.setAlpha(mAnimImgView, 0.2f, true);
                mMyAnimSet.setDuration(500);
                // On end, the end sound plays and the clip is announced. After the list slides
                // down, either the pinboard receives the clip or the chosen app is started, and
                // then the service stops.
                mMyAnimSet.startAnimation(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    	Log.i(TAG, "onAnimationStart");
                        mAnimationOutLine.setVisibility(View.INVISIBLE);
                        mCropLayerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    	Log.i(TAG, "onAnimationEnd");
                        mAnimationEnded = true;
                        mAnimImgView.setImageBitmap(null);
                        mAnimImgView.setVisibility(View.INVISIBLE);                       
                        mEndSoundPool.play(mEndBeep, 1, 1, 0, 0, 1);
                        
                        // Same started check as in startDefaultAnimation; the save itself already
                        // happened in the background task.
                        if(mMyAnimSet.isStarted()) {
                            saveImageClipboard();
                            mSuggestionAppInfo.setImageStreamIntent(mImageFilePath, mImageUri);
                            Animation an = AnimationUtils.loadAnimation(mContext, R.anim.down_layer);
                            an.setAnimationListener(new Animation.AnimationListener() {                                   

                                @Override
                                public void onAnimationStart(Animation arg0) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation arg0) {
                                }

                                @Override
                                public void onAnimationEnd(Animation arg0) {
                                    // The pinboard index is checked first, so it wins even though
                                    // it also falls inside the app range; any other index outside
                                    // the app range launches nothing.
                                    if (mIndex == mSuggestionAppInfo.getIndexOfPinboard()) {
                                        mSuggestionAppInfo.storeScrapbookUsageCount("com.samsung.android.app.pinboard");
                                        sendScrapbookIntent();
                                    } else if (mIndex >= 0 && mIndex < mSuggestionAppInfo.getAvailableAppCount()) {
                                        Log.i(TAG, "onAnimationEnd before startActivity() mIndex=" + mIndex + ", AppCount="
                                                + mSuggestionAppInfo.getAvailableAppCount());
                                        startActivity(mSuggestionAppInfo.getSuggestionAppIntent(mIndex));
                                    }
                                    try {
                                        unregisterReceiver(mIntentReceiver);
                                    } catch (IllegalArgumentException e) {}

                                    mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                                    stopService();
                                }
                            });
                            mBottomlayout.startAnimation(an);
                        }						
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Log.i(TAG, "onAnimationCancel");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        Log.i(TAG, "onAnimationRepeat");
                    }
                });
                
            }            
            mAnimImgView.setVisibility(View.VISIBLE);
        }
        return true;
    }
    
    /**
     * Puts the menu above and to the left of the clip, and the cancel button above its right edge.
     * Both are kept below the top margin, the menu right of the left margin, and the cancel button
     * inside the right edge.
     */
    private void adjustMenuLocation(float locX, float locY) {
    	float menuX = locX - mMenuWidthForAdjust - mMenuOffsetFromImage;
        float menuY = locY - mMenuFirstLineHeight - mMenuOffsetFromImage;
        float cancelX = mCropBitmapForAnimation.getWidth() + locX + mCancelBtnOffsetFromImage;
        float cancelY = locY - mCancelBtnHeight - mMenuOffsetFromImage;
         
        // Example: clip at y 50 with a 60 px first line and a 20 px offset gives -30, which is
        // raised to the top margin.
        if (menuY < mMarginTopOfMenu) menuY = mMarginTopOfMenu;
        if (menuX < mMarginLeftOfMenu) menuX = mMarginLeftOfMenu;
        if (cancelY < mMarginTopOfMenu) cancelY = mMarginTopOfMenu;
        // The cancel button is pulled left so its right edge stays the right margin away from the
        // screen edge.
        if (cancelX > mScreenWidth-mMarginRightOfDeleteBtn-mCancelBtnWidth) cancelX = mScreenWidth-mMarginRightOfDeleteBtn-mCancelBtnWidth;
        
        mMenuView.setX(menuX);
        mMenuView.setY(menuY);
        
        mCancelBtnLayout.setX(cancelX);
        mCancelBtnLayout.setY(cancelY); 
    }

	/**
	 * Places the shape button row just right of the clip when the clip plus the close icon fits
	 * the display width, otherwise against the right edge. Vertically it goes a margin above the
	 * clip but never above the status bar height.
	 */
	public void dinamicLayout(float x, float y) {

        Drawable drawable;
        if (mInitDisplayOrientation != mDisplayOrientation
                && (mOriginalImageData.width() > mCurrentDisplayWidth || mOriginalImageData.height() > mCurrentDisplayHeight)) {
            drawable = getResources().getDrawable(R.drawable.smart_clip_btn_close_normal);
            if (mRotateImageData.width() + x + drawable.getIntrinsicWidth() <= mCurrentDisplayWidth) {
                mShapeButtonLayout.setX(mRotateImageData.width() + x
                        + (int) getResources().getDimension(R.dimen.margin_cancel_button));
            } else {
                mShapeButtonLayout.setX(mCurrentDisplayWidth - mCancelBtn.getWidth());
            }
        } else {
            drawable = getResources().getDrawable(R.drawable.smart_clip_btn_close_normal);

            if (mOriginalImageData.width() + x + drawable.getIntrinsicWidth() <= mCurrentDisplayWidth) {
                mShapeButtonLayout.setX(mOriginalImageData.width() + x
                        + (int) getResources().getDimension(R.dimen.margin_cancel_button));
            } else {
                mShapeButtonLayout.setX(mCurrentDisplayWidth - mCancelBtn.getWidth());
            }
        }

        // Any y that would put the row inside the status bar area is raised to the bar height.
        int PosY = getStatusBarHegit();
        int normalHeight = (int) (y - (int) getResources().getDimension(R.dimen.margin_cancel_button));
        if (normalHeight < PosY) {
            mShapeButtonLayout.setY(PosY);
        } else {
            mShapeButtonLayout.setY(normalHeight);
        }
    }
	
	private int getStatusBarHegit() {
        // framework dimension resource for the status bar height
        return mContext.getResources().getDimensionPixelSize(17104908);
	}
	
	/**
	 * Sends two broadcasts: one reports a changed object property for mCropPath, the other asks
	 * the clipboard save service to copy the file at mImageFilePath.
	 */
	public void saveImageClipboard() {
			
			Log.i(TAG,"saveImageClipboard");

			Intent intent = new Intent("com.android.MTP.OBJECT_PROP_CHANGED");
			intent.putExtra("Path", mCropPath);
			Log.i(TAG,"sendBroadcast(com.android.MTP.OBJECT_PROP_CHANGED), mCropPath = " + mCropPath);
			mContext.sendBroadcast(intent);

			// The clipboard copy uses the path written by the latest saveImageFile call, which
			// saveImageFile also keeps in mCropPath.
			Intent copyIntent = new Intent("com.samsung.clipboardsaveservice.CLIPBOARD_COPY_RECEIVER");
			copyIntent.putExtra("copyPath", mImageFilePath); 
			sendBroadcast(copyIntent);
			
	}

    /**
     * Offers the clip to the scrapbook as a PNG stream with the original on-screen width and
     * height as extras.
     */
    public void sendScrapbookIntent() {
        Bundle suggestionInfo = new Bundle();

        Intent intentForAddScrapbook = new Intent("android.intent.action.ADD_SCRAPBOOK");
        intentForAddScrapbook.setData(null);
        intentForAddScrapbook.setType("image/png");
        intentForAddScrapbook.putExtra(Intent.EXTRA_STREAM, mCropUri);
        suggestionInfo.putInt("Width", (int) mOriginalImageData.width());
        suggestionInfo.putInt("Height", (int) mOriginalImageData.height());
        intentForAddScrapbook.putExtras(suggestionInfo);
        mContext.sendBroadcast(intentForAddScrapbook);
    }

    /**
     * Adds up the left and top offsets of the view and each ancestor below the root to find its
     * window position. Only the summed horizontal scroll is then subtracted: an item at left 360
     * in a row scrolled by 120 gives x 240.
     */
    private PointF getViewAbsolutePoint(View view) {

        View parentView = view.getRootView();
        boolean chk = false;
        PointF point = new PointF(0, 0);
        PointF pointscroll = new PointF(0, 0);

        // Stops when the parent reached is the root view, so the root's own offset is not added.
        while (!chk) {

            point.x += view.getLeft();
            point.y += view.getTop();

            pointscroll.x += view.getScrollX();
            pointscroll.y += view.getScrollY();

            view = (View) view.getParent();

            if (parentView == view) {
                chk = true;
            }
        }
        // The empty branch only skips subtracting zero; the vertical scroll sum is not used.
        if (0 == pointscroll.x)
            ;
        else
            point.x -= pointscroll.x;
        return point;
    }

    /**
     * Handles a tap on an app item. Storage is checked first; the tapped view's list position
     * picks the target, and the item's centre becomes the fly-to point. The pinboard runs a PINIT
     * task once per session; any other app runs a SAVE task that ends with the fly-out animation.
     */
    @Override
    public void onClick(View v) {
    	
    	// Less than 1 MiB free ends the session without saving.
    	if (!checkAvailableStorage()) {
        	stopService();
        	Toast.makeText(mContext, R.string.device_storage_is_full, Toast.LENGTH_SHORT).show();
    	} else {
    		
    		// Views not in the list give -1 and are ignored.
    		mIndex = mAppList.indexOf(v);

    		if (!(mIndex < mAppList.size() && mIndex >= 0))
    			return;
		
          	// From here on the shape and cancel buttons stop reacting.
          	mIsAlreadyStartApp = true;

			// Offset by half the view size so the clip flies to the item's centre rather than its
			// corner.
			mAbsolutePoint = getViewAbsolutePoint(v);
			mAbsolutePoint.offset(v.getWidth() / 2f, v.getHeight() / 2f);
			Log.i(TAG,"onClick() mIndex=" + mIndex);

			// The pinboard path is taken only when the suggestion info reports it was added and
			// the tapped index matches it.
			if (mSuggestionAppInfo.IsPinboradAdd() && mIndex == mSuggestionAppInfo.getIndexOfPinboard()) {
				if (mIsPossiblePinit) {
				    mContext.sendBroadcast(new Intent(SMART_CLIP_SERVICE_SCRAPBOOK_SELECTED));
				    mSegmentAsyncTask = new SegmentAsyncTask(AsyncTaskMode.PINIT_MODE);
				    mSegmentAsyncTask.execute();
				}
			} else {
				mSegmentAsyncTask = new SegmentAsyncTask(AsyncTaskMode.SAVE_MODE);
				mSegmentAsyncTask.execute();
			}
		}		
    }

    /**
     * True when more than 1 MiB (1,048,576 bytes) is free; exactly 1 MiB counts as full.
     */
    private boolean checkAvailableStorage() {
        boolean askStatus = true;
        final long LOW_STORAGE_THRESHOLD = 1024 * 1024;

        if (getAvailableStorage() <= LOW_STORAGE_THRESHOLD) {
            askStatus = false;
        }

        return askStatus;
    }

    /**
     * Free bytes on external storage as available blocks x block size, done in long arithmetic so
     * large volumes do not overflow.
     */
    private long getAvailableStorage() {
        String storageDirectory = Environment.getExternalStorageDirectory().toString();
        StatFs stat = new StatFs(storageDirectory);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

	/**
	 * Opens the scrapbook activity with the repository, then flies the clip into the tapped
	 * pinboard item. When the fly-out ends it announces the clip, slides the list down and stops
	 * the service.
	 */
	private void setPinitOnClick() {

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setAction("android.intent.action.ADD_TO_SCRAPBOOK");

        Bundle bundle = new Bundle();
        bundle.putParcelable("repository", mRepository);
		intent.putExtras(bundle);
        mCropLayerView.setVisibility(View.GONE);
        startActivity(intent);
               	          	      	
        // Blocks a second pinboard action and all menu buttons for the rest of the session.
        mIsPossiblePinit = false;
        mIsAlreadyStartApp = true;
		mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);

		// Same fly-out as startAnimation's finishing branch: shrink to 20 percent, fade to 20
		// percent, 500 ms, centred on the item.
		mMyAnimSet.cleanAnimation(mAnimImgView);
        mMyAnimSet.setXY(mAnimImgView, mAbsolutePoint.x - mAnimImgView.getWidth() * 0.5f, mAbsolutePoint.y - mAnimImgView.getHeight() * 0.5f, true);
        mMyAnimSet.setScaleXY(mAnimImgView, 0.2f, 0.2f, true);
        mMyAnimSet.setAlpha(mAnimImgView, 0.2f, true);
        mMyAnimSet.setDuration(500);
        mMyAnimSet.startAnimation(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                Log.i(TAG, "onAnimationStart");
                mAnimationOutLine.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                Log.i(TAG, "onAnimationEnd");
                
                saveImageClipboard();
                
                mAnimationEnded = true;
                mAnimImgView.setVisibility(View.INVISIBLE);
                mEndSoundPool.play(mEndBeep, 1, 1, 0, 0, 1);              
                Animation an = AnimationUtils.loadAnimation(mContext, R.anim.down_layer);
                an.setAnimationListener(new Animation.AnimationListener() {                                   

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                    try {
                        unregisterReceiver(mIntentReceiver);
                    } catch (IllegalArgumentException e) {}
                    stopService();
                }
                });
                mBottomlayout.startAnimation(an);
 
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
	}
	
    /**
     * Starts a drag of the clip, offered only in split mode. The window is hidden and the clip
     * saved before the drag starts, so the drop target receives a file URI plus a text item. A
     * failed start shows the window again.
     */
    @Override
    public boolean onLongClick(View v) {
		
		// While the crop rectangle is being moved, a long press is consumed so the rectangle drag
		// is not turned into a clip drag.
		if (mIsCropMode && mCropLayerView.isMoveAction()) {
			return true;
		}
        Log.i(TAG, "onLongClick");
        mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
        mDashHandler.removeCallbacks(mMoveStrokeRunnable);
        mAnimationOutLine.setVisibility(View.INVISIBLE);
        mMyAnimSet.cleanAnimation(mAnimImgView);

        // Hidden so only the drag shadow is seen; onDrag shows the window again when the drop
        // fails.
        getWindow().getDecorView().setVisibility(View.INVISIBLE);

        // Saved on the UI thread because the drag data needs the file URI right away.
        saveImageFile(false);

        // The first item is the clip URI under the URI-list type; a second item carries text.
        String[] strUri = new String[] {ClipDescription.MIMETYPE_TEXT_URILIST};
        ClipData.Item itemUri = new ClipData.Item(mImageUri);
        String plainText = "";
        SlookSmartClipMetaTagArray urlTags;
        SlookSmartClipMetaTagArray textTags;
        urlTags = mRepository.getMetaTag("url");
        textTags = mRepository.getMetaTag("plain_text");

        // The first url tag is preferred, then the first plain_text tag; with neither, the text
        // item is empty.
        if (urlTags.size() > 0) {
            plainText = urlTags.get(0).getValue();
        } else if (textTags.size() > 0) {
            plainText = textTags.get(0).getValue();
        }

        ClipData.Item itemText = new ClipData.Item(plainText);

        ClipData dragData = new ClipData("cropUri", strUri, itemUri);
        dragData.addItem(itemText);

        if (dragData != null) {
            // The shadow is the crop rectangle's size in crop mode, otherwise the view's size. It
            // is grabbed at its centre and drawn from mCropBitmap at (0,0).
            View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v) {
                private int width;
                private int height;

                @Override
                public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                    if (mIsCropMode) {
                        width = (int) mCropLayerView.getCropRect().width();
                        height = (int) mCropLayerView.getCropRect().height();
                    } else {
                        width = getView().getWidth();
                        height = getView().getHeight();
                    }
                    shadowSize.set(width, height);
                    shadowTouchPoint.set(width / 2, height / 2);
                }

                @Override
                public void onDrawShadow(Canvas canvas) {
                    canvas.drawBitmap(mCropBitmap, 0, 0, new Paint());
                }
            };
            // The view itself is passed as local state so drop handling inside this process can
            // tell where the drag came from.
            boolean dragRet = v.startDrag(dragData, dragShadow, v, 0);
            if (!dragRet) {
                Log.e(TAG, "onLongClick : Dragging was failed");
                restoreWindow(mCurrentDisplayWidth, mCurrentDisplayHeight);
            }
        }
        return true;
    }

    /**
     * Shows the window again if the service is still alive; the size arguments are not used.
     */
    private void restoreWindow(int width, int height) {
        if (!mIsServiceAlive) {
            Log.d(TAG, "restoreWindow : Service is not available");
        } else {
            getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the end of a drag matters. A successful drop ends the session. A failed one shows the
     * window again: in segment mode the dash loop stays stopped, in free modes it restarts, and in
     * crop mode only the window comes back.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        Log.i(TAG, "onDrag");
        final int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                Log.i(TAG, "onDrag : ACTION_DRAG_STARTED");
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                Log.i(TAG, "onDrag : ACTION_DRAG_ENTERED");
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                Log.i(TAG, "onDrag : ACTION_DRAG_EXITED");
                break;

            case DragEvent.ACTION_DROP:
                Log.i(TAG, "onDrag : ACTION_DROP");
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                Log.i(TAG, "onDrag : ACTION_DRAG_ENDED result = " + event.getResult());
                // The result is true only when a target accepted the drop.
                if (event.getResult()) {
                    mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
                    Intent intentForVideoPlay = new Intent("com.sec.android.app.videoplayer.VIDEOPLAYER_PLAY");
                    mContext.sendBroadcast(intentForVideoPlay);
                    try {
                        unregisterReceiver(mIntentReceiver);
                    } catch (IllegalArgumentException e) {}

                    mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                    stopService();
                } else {
					
					// Segment mode shows the plain clip, so the outline returns without restarting
					// the dash loop.
					if (mIsSegmentMode) {
								
						getWindow().getDecorView().setVisibility(View.VISIBLE);
						mDashHandler.removeCallbacks(mMoveStrokeRunnable);
						mAnimImgView.setSegmentMode(mSegmentMode);
							
						mAnimationOutLine.setVisibility(View.VISIBLE);
					} else {
						getWindow().getDecorView().setVisibility(View.VISIBLE);
                        // In crop mode the crop layer has its own frame, so neither the dash loop
                        // nor the outline frame is restored.
                        if (!mIsCropMode) {
                            mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                            mDashHandler.post(mMoveStrokeRunnable);
                            mAnimationOutLine.setVisibility(View.VISIBLE);
                        }
					}
                }
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                Log.i(TAG, "onDrag : ACTION_DRAG_LOCATION : x = " + event.getX() + ", y = " + event.getY());
                break;

            default:
                Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                break;
        }
        return true;
    }

    /**
     * Releasing back discards the session the same way as the cancel dialog's OK button. It
     * returns false after the superclass has handled the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);

        boolean isKeyBackUp = (keyCode == KeyEvent.KEYCODE_BACK);
        if (isKeyBackUp) {
            cancelSuggestionService();
        }
        return false;
    }

	/**
	 * Discards the session. The content entry for the clip URI whose _data equals the clip path is
	 * deleted, then the receiver, dash loop and service are shut down.
	 */
	public void cancelSuggestionService() {

        mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
        // Nothing is deleted when either value is missing, which is the case when no earlier save
        // supplied them.
        if(null != mCropUri && null != mCropPath) {
			mContext.getContentResolver().delete(mCropUri, "_data=?", new String[] {mCropPath});
        }

        Intent intentForVideoPlay = new Intent("com.sec.android.app.videoplayer.VIDEOPLAYER_PLAY");
        mContext.sendBroadcast(intentForVideoPlay);
        try {
            unregisterReceiver(mIntentReceiver);
        } catch (IllegalArgumentException e) {}

        mDashHandler.removeCallbacks(mMoveStrokeRunnable);
        stopService();
    }

    /**
     * On an orientation change, refreshes the display size and redraws the outline. In split mode
     * the window is resized to the new size, and the clip is shown again centred, using the shrunk
     * box when it no longer fits. Nothing happens after the service has stopped.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mIsServiceAlive == true) {
            super.onConfigurationChanged(newConfig);
            // Other configuration changes, such as font or locale, reach only the superclass.
            if (mDisplayOrientation != newConfig.orientation) {
                mDisplayOrientation = newConfig.orientation;
                Display display = mWindowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                mCurrentDisplayWidth = size.x;
                mCurrentDisplayHeight = size.y;
                drawOnceStroke(true);
                // In split mode the window is made focusable and stretched from the top-left
                // corner to the new display size.
                if (mIsSplitMode == true) {
                    WindowManager.LayoutParams suggestionServiceLayout = getWindow().getAttributes();
                    suggestionServiceLayout.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    suggestionServiceLayout.x = 0;
                    suggestionServiceLayout.y = 0;
                    suggestionServiceLayout.width = mCurrentDisplayWidth;
                    suggestionServiceLayout.height = mCurrentDisplayHeight;
                    suggestionServiceLayout.gravity = Gravity.LEFT | Gravity.TOP;
                    getWindow().setAttributes(suggestionServiceLayout);
                    mWindowManager.updateViewLayout(getWindow().getDecorView(), suggestionServiceLayout);
                }
                // Example: after turning to 1920 x 1080, an 800 x 600 clip that still fits is
                // centred at (560, 240).
                if (mInitDisplayOrientation != mDisplayOrientation
                        && (mOriginalImageData.width() > mCurrentDisplayWidth || mOriginalImageData.height() > mCurrentDisplayHeight)) {
                    mStartAnimationX = (mCurrentDisplayWidth / 2 - mRotateImageData.width() / 2.0f);
                    mStartAnimationY = (mCurrentDisplayHeight / 2 - mRotateImageData.height() / 2.0f);
                } else {
					mStartAnimationX = (mCurrentDisplayWidth / 2 - mOriginalImageData.width() / 2.0f);
                    mStartAnimationY = (mCurrentDisplayHeight / 2 - mOriginalImageData.height() / 2.0f);
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        startAnimation(true, mStartAnimationX, mStartAnimationY);
                    }
                });
            }
        } else {
            Log.e("SmartClipAppService", "onConfigurationChanged : Service is not available");
        }
    }
    
    /**
     * The ellipse and rectangle modes ask the library for those shapes and turn off the anti-alias
     * re-cut; any other value asks for the outline enhancement and turns it on. A null path from the
     * library keeps the previous outline.
     */
    public void enhancePath(int shapeMode) {
		Path enhancePath;

		switch (shapeMode) {
			case SmartClipLibrary.SMART_CLIP_SHAPE_ELLIPSE:
				enhancePath = mSegLib.getSmartClipPath(shapeMode);
				mIsAntiAlising = false;
				break;
			case SmartClipLibrary.SMART_CLIP_SHAPE_RECT:
				enhancePath = mSegLib.getSmartClipPath(shapeMode);
				mIsAntiAlising = false;
				break;

			default:
				enhancePath = mSegLib.getSmartClipPath(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE);
				mIsAntiAlising = true;
				break;
		}

		// The old outline is kept rather than replaced by nothing, so cropBitmap always has a
		// path; it is moved back from clip to screen coordinates, where cropBitmap expects it.
		if(null != enhancePath)
			mPathOfCurve = enhancePath;
		else if (null != mSrcRectForCrop)
			mPathOfCurve.offset(mSrcRectForCrop.left, mSrcRectForCrop.top);
    }


    /**
     * Has an effect only if called before setCropImage, which reads the flag once.
     */
    public void setEnhanceCrop(boolean bEnhanceCrop) {
    	
		mbEnhanceCrop = bEnhanceCrop;
	}
    /**
     * Creates a new, empty outline and a new library, so the points from any earlier lasso are
     * discarded.
     */
    private void initSPenSegmentLibrary() {
	 	
    	mPathOfCurve = new Path();
		mSegLib = new SmartClipLibrary();
    }

    /**
     * Ends the session in a fixed order: the alive flag goes false first so pending runnables back
     * off. Then the segmenter is released, auto-rotate restored unless it should be kept, the call
     * listener and foreground state dropped and the receiver unregistered, before the superclass
     * stops.
     */
    @Override
    public void stopService() {
        Log.d(TAG, "stopService : Service is stopped");
        // Delayed runnables from the tutorial and help flows check this flag; Callback is dropped
        // too so the tutorial cannot call back.
        mIsServiceAlive = false;
        mCallback = null;
        mLayoutParams = null;

        if(null != mSegmenter) {
            mSegmenter.deInitialize();
            mSegmenter = null;
        }
        Log.i(TAG, " mAutoRotation " + mAutoRotation + " mKeepCurrentRotation " + mKeepCurrentRotation);
        // Auto-rotate is turned back on only if it was on at start and no global command asked to
        // keep the current rotation.
        if (mAutoRotation && mKeepCurrentRotation == false) {
            setAutoRotation(true);
            mAutoRotation = false;
        }
        mKeepCurrentRotation = false;

        // Listening stops before the references are dropped, so a later ring cannot call
        // finishAfterSaveClipboard on a stopped service.
        if (mTelephonyManager != null) {
            if (mPhoneStateListener != null) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mPhoneStateListener = null;
            }
            mTelephonyManager = null;
        }

        if (null != mPathSegmentResult) {
            mPathSegmentResult.clear();
        }

        // Reverses the foreground request made in onStartCommand.
        try {
            mAm.setProcessImportant(mForegroundToken, android.os.Process.myPid(), false, TAG);
        } catch (RemoteException e) {
            Log.d(TAG, "setProcessForeground : " + e);
        }
        // Many exit paths have already unregistered, so the expected IllegalArgumentException is
        // only logged.
        try {
            unregisterReceiver(mIntentReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "unregisterReceiver");
        }
        super.stopService();
    }    

    /**
     * Writes the file-name counter back so the next session continues numbering, and releases the
     * sound pools made in onCreate.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy : Service is destoryed");
        mIsServiceAlive = false;
        mSmartClipNewFileName.saveIndex(SmartClipNewFileName.IndexMode.FILE);
        mStartSoundPool.release();
        mEndSoundPool.release();
        super.onDestroy();
    }

    /**
     * While a segmentation task runs, the back-key release is consumed and not passed on;
     * everything else goes to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch(event.getAction()){
            case KeyEvent.ACTION_UP:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // The missing break only falls into the default branch, which also breaks.
                        if (mIsLoadingSegment) {
                            return true;
                        }
                    default:
                        break;
                }
        }
        return super.dispatchKeyEvent(event);
    }
	
    /**
     * Every touch is consumed while a background task runs, so mode, stroke and menu changes
     * cannot race with the segmenter.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mIsLoadingSegment) {
            return true;
        }
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Used for interruptions such as screen-off, alarms, a closed cover or an incoming call. It
	 * saves and announces the clip, dismisses open dialogs and stops the session.
	 */
	private void finishAfterSaveClipboard() {

		// Saves with the non-pinboard name scheme even when the session is interrupted before an
		// app was chosen.
		saveImageFile(false);
		saveImageClipboard();
		if (mSegmentFailAlertDialog != null) {
			mSegmentFailAlertDialog.dismiss();
		}
		if (mDiscardAlertDialog != null) {
			mDiscardAlertDialog.dismiss();
		}
		mHandler.removeMessages(MSG_ENABLE_DEFAULT_GESTURE);
		try {
			unregisterReceiver(mIntentReceiver);
		} catch (IllegalArgumentException e) {}

		mDashHandler.removeCallbacks(mMoveStrokeRunnable);
		stopService();
	}

	@Override
	public void update(Observable arg0, Object arg1) {
	}

    /**
     * Fades the newly cut clip in over 300 ms after a shape change; mIsDoingTransition is cleared
     * when the fade ends or when there is no bitmap.
     */
    private void startAniForTransitionSegment() {
        mAnimImgView.clearAnimation();

		if (null == mCropBitmapForAnimation) {
			Log.w(TAG, "bitmap is null!");
			mIsDoingTransition = false;
		    mAnimImgView.setVisibility(View.VISIBLE);
		} else {
	        // A set with its own interpolator per child, here holding only the alpha fade from 0
	        // to 1.
	        AnimationSet aniSet = new AnimationSet(false);
	        Animation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
	        aniAlpha.setInterpolator(new AccelerateInterpolator());
	        aniAlpha.setDuration(300);
	        aniSet.addAnimation(aniAlpha);

	        aniSet.setAnimationListener(new Animation.AnimationListener() {

	            @Override
	            public void onAnimationStart(Animation animation) {
				}

	            @Override
	            public void onAnimationEnd(Animation animation) {
	                mAnimImgView.invalidate();
	                mIsDoingTransition = false;
	            }

	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }});

	        mAnimImgView.setImageBitmap(mCropBitmapForAnimation);
	        mAnimImgView.setVisibility(View.VISIBLE);
	        mAnimImgView.startAnimation(aniSet);
	    }
	}

    /**
     * Slides the app list up or down; the button is hidden during the slide and the list's final y
     * is set when it ends. On a 1920 px display a 300 px list ends at y 1620, and an 80 px
     * button-only strip at 1840.
     */
    private void startAniForAppListButton(boolean isShow) {
        try {
            Animation an = AnimationUtils.loadAnimation(mContext, isShow ? R.anim.up_layer : R.anim.down_layer);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mAppListButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAppListButton.setVisibility(View.VISIBLE);
                    // Uses the isShow value from the call, so a quick second toggle does not
                    // change the first animation's end position.
                    int y = mCurrentDisplayHeight - (isShow ? mAppListLayoutHeight : mAppListBtnHeight);
                    mAppListLayout.setY(y);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAppListLayout.startAnimation(an);
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
	}
	
    /**
     * Called from the background thread when segmentation finds nothing, so the dialog is built
     * later on the main thread through mHandler.
     */
    private void showSegmentFailDialog() {
        new Handler(getMainLooper());
        // A zero delay still defers the work to the main looper, where creating and showing a
        // dialog is allowed.
        mHandler.postDelayed(new Runnable() {
        public void run() {
		   AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 5);
           builder.setPositiveButton(getResources().getString(R.string.ok), null);
		   builder.setMessage(R.string.unable_to_detect_shape);
           mSegmentFailAlertDialog = builder.create();
           WindowManager.LayoutParams lp = mSegmentFailAlertDialog.getWindow().getAttributes();
           lp.type = 2097;
           lp.token = null;
           mSegmentFailAlertDialog.show();
                    }
                }, 0);
    }

    /**
     * Runs segmentation or file saving with the loading overlay shown and input blocked, then
     * continues on the UI thread according to the mode.
     */
    private class SegmentAsyncTask extends AsyncTask<Void, Void, Void> {
		private AsyncTaskMode mAsyncTaksMode = null;

        /**
         * The loading flag is set in the constructor, not in onPreExecute, so input is blocked
         * from the moment the task object exists.
         */
        public SegmentAsyncTask(AsyncTaskMode asyncTaskMode) {
            super();
            // Cleared only in onPostExecute; a task that is never executed would leave input
            // blocked.
            mIsLoadingSegment = true;
            mAsyncTaksMode = asyncTaskMode;
        }

        /**
         * Starts the spinner and, for segmentation, tells the clip view to show strokes while the
         * engine works.
         */
        @Override
        protected void onPreExecute() {
            startAniForLoading();
            if (mAsyncTaksMode == AsyncTaskMode.AUTOSHAPE_MODE) {
                mAnimImgView.setDrawStroke(true);
            }
            super.onPreExecute();
        }

        /**
         * Segmentation takes the loop path in the automatic mode and the last keep or discard
         * stroke otherwise, replaces the result list and pushes each path to the view. Pinboard
         * and app modes only save the file, with the matching name scheme.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

				if (mAsyncTaksMode == AsyncTaskMode.AUTOSHAPE_MODE) {

                    // Raised priority so the segmentation finishes quickly while the user waits
                    // with input blocked.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
	
                    // The loop path is tagged with the mode before being segmented, mirroring how
                    // edit strokes are tagged in the touch handler.
                    if (mSegmentMode == SegmentationMode.MODE_AUTO_LOOP_FG) {
                        mPathLoopForSegment.setSegmentationMode(mSegmentMode);
                        if (true == mIsFisrtSegment) {
                            mIsFisrtSegment = false;
                            Log.d(TAG, "first");
                        }
                        	                            
						mPathSegmentResult.clear(); 
						mPathSegmentResult = mSegmenter.segment(mPathLoopForSegment);

                    } else {

						mPathSegmentResult.clear();
						mPathSegmentResult = mSegmenter.segment(mPathEditForSegment);
                    }

                    // An empty result shows the failure dialog but the empty list is still
                    // applied, so the clip view shows no result paths.
                    if (mPathSegmentResult.size() <= 0) showSegmentFailDialog();

                } else if (mAsyncTaksMode == AsyncTaskMode.PINIT_MODE) {
                    saveImageFile(true);
                } else if (mAsyncTaksMode == AsyncTaskMode.SAVE_MODE) {
                    saveImageFile(false);
                }
                return null;
            }

            /**
             * Hides the spinner and unblocks input, then finishes by mode: segmentation redraws
             * and refreshes undo, redo and the stroke buttons; the pinboard opens its activity;
             * app saves start the fly-out to the tapped item.
             */
            @Override
            protected void onPostExecute(Void result) {
                stopAniForLoading();
                mIsLoadingSegment = false;
                // A cancelled task still clears the loading state, but none of the follow-up steps
                // run.
                if (!isCancelled()) {
                    if (mAsyncTaksMode == AsyncTaskMode.AUTOSHAPE_MODE) {
                        // The old results are cleared from the view before the new paths are
                        // added, on the UI thread that draws them.
                        mAnimImgView.clearPathResult();
                        for (Path p: mPathSegmentResult) {
                            mAnimImgView.setDrawResultPath(p);
                        }
                        mAnimImgView.setDrawResult();
						mAnimImgView.setDrawStroke(false);
                        mAnimImgView.invalidate();
                        setEnableForUndoRedoButtons(false);
			            reDrawSegmentButton();
                    } else if (mAsyncTaksMode == AsyncTaskMode.PINIT_MODE) {
                        setPinitOnClick();
                    } else if (mAsyncTaksMode == AsyncTaskMode.SAVE_MODE) {                        
						mDashHandler.removeCallbacks(mMoveStrokeRunnable);
                        startAnimation(false, mAbsolutePoint.x, mAbsolutePoint.y);
                    }
                }
                super.onPostExecute(result);
            }
    }
}
