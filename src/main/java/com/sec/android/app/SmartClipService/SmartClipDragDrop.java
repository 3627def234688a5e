/*
 * Runs a transparent overlay service that, on a touch-down, asks the S Pen gesture service for
 * smart clip data under the touched pixel and starts a system drag carrying text, a URL, or a
 * cropped screenshot saved as a PNG file. onCreate sets up the window, installs the listeners
 * through initDragDrop, marks the process foreground and registers for the home-resume broadcast.
 * The touch listener picks one payload in a fixed priority order, then startTextDrag or
 * startImageDrag shrinks the window with minimize, vibrates and calls startDrag. Screen images
 * come from a reflective screenshot call in getFullScreenShotBitmap, which cropScreen trims to the
 * content rectangle. A drag end, a touch-up, a home resume or a lack of data all lead to
 * stopService, which broadcasts the stop notice and clears mServiceRunning.
 */
package com.sec.android.app.SmartClipService;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.SallyService;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemVibrator;
import android.os.VibrationEffect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTagArray;
import com.samsung.android.smartclip.SmartClipDataRepositoryImpl;
import com.samsung.android.smartclip.SpenGestureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class SmartClipDragDrop extends SallyService {
    private static final String TAG = "SmartClipDragDrop";
    private static final boolean DEBUG = true;
    /**
     * Longest text shown in a text drag thumbnail; a 25-character string is cut to its first 20
     * characters followed by "...".
     */
    private static int DRAG_SHADOW_MAX_TEXT_LENGTH = 20;
    // pixel
    private static int DRAG_SHADOW_BORDER_LINE_THICK = 3;
    /**
     * Filled with the drag-drop index from mSmartClipNewFileName, so index 3 gives
     * "DragImage[3].png".
     */
    private static final String DRAG_IMAGE_FILE_NAME = "DragImage[%d].png";
    /**
     * Joins the pictures directory path and the file name with a slash.
     */
    private static final String DRAG_IMAGE_FILE_PATH_TEMPLATE = "%s/%s";

    private static final String PACKAGE_GOOGLE_CHROME = "com.android.chrome";

    private static final String ACTION_HOME_RESUME = "com.sec.android.intent.action.HOME_RESUME";
    private static final String ACTION_NOTIFY_STOP_DRAG_MODE = "com.sec.android.action.NOTIFY_STOP_DRAG_MODE";

    /**
     * Root frame of the drag_drop layout; it receives both the touch and the drag events and is
     * the view every startDrag is called on.
     */
    private FrameLayout mMainFrame = null;
    private Context mContext = null;
    /**
     * Set true in onCreate and false in stopService; the touch handler checks it so that a
     * touch-down arriving after the stop request starts no drag.
     */
    private boolean mServiceRunning = false;
    /**
     * Identifies this process's foreground request; the same token object must be passed again in
     * onDestroy to withdraw it.
     */
    final IBinder mForegroundToken = new Binder();
    IActivityManager mAm = ActivityManagerNative.getDefault();

    /**
     * Supplies the index used in drag image file names and saves it when the service is destroyed.
     */
    private SmartClipNewFileName mSmartClipNewFileName = null;
    private SystemVibrator mVibrator;
    // IVT vibration pattern played when a drag starts
    private byte ivt[] = new byte[] { 1, 0, 1, 0,
            10, 0, 20, 0,
            0, 0, 32, 1,
            0, 0, 127, 0,
            0, 66, 0, 0, 77, 0, 97, 0, 103, 0, 83, 0, 119, 0, 101, 0, 101, 0, 112, 0, 0, 0
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "onCreate()");
        mContext = getApplicationContext();
        // Fills the window manager field inherited from SallyService.
        super.mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // May be null; cropScreen checks for null before using it.
        mMultiWindowFacade = (MultiWindowFacade)mContext.getSystemService("multiwindow_facade");

        mServiceRunning = true;

        // The window type is changed on the attributes before the content view is set.
        WindowManager.LayoutParams params = getAttributes();
        params.type = 2100;

        // A transparent background lets the apps underneath stay visible while the overlay waits
        // for a touch.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.drag_drop);

        // Must come after setContentView, because initDragDrop looks up drag_drop_layout with
        // findViewById and would otherwise get null and fail when attaching listeners.
        initDragDrop();

        try {
            // A failure to mark the process foreground is only logged; the service keeps running.
            mAm.setProcessImportant(mForegroundToken, android.os.Process.myPid(), true, TAG);
        } catch (RemoteException e) {
            if (DEBUG) Log.d(TAG, "onCreate : Exception - " + e);
        }

        // Register home resume receiver
        IntentFilter homeFilter = new IntentFilter(ACTION_HOME_RESUME);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mHomeResumeReceiver, homeFilter);

        mVibrator = (SystemVibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        // Created after mContext is set, since it is built from that context.
        mSmartClipNewFileName = new SmartClipNewFileName(mContext);

    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and logged to let the rest of the teardown run.
        try {
            unregisterReceiver(mHomeResumeReceiver);
        } catch (Exception E) {
            Log.e(TAG, "onDestroy : Exception = " + E);
        }
        try {
            mAm.setProcessImportant(mForegroundToken, android.os.Process.myPid(), false, TAG);
        } catch (RemoteException e) {
            Log.d(TAG, "onDestroy : " + e);
        }

        // Runs before super.onDestroy so the index is persisted while the service context is still
        // usable.
        mSmartClipNewFileName.saveIndex(SmartClipNewFileName.IndexMode.DRAGDRAP);
        super.onDestroy();
    }

    /**
     * Any home-resume broadcast ends the service; exceptions raised by stopService are swallowed
     * here.
     */
    BroadcastReceiver mHomeResumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i(TAG, "onReceive : Home key broadcast received!");
                stopService();
            } catch (Exception E) {
            }
        }
    };

    public void initDragDrop() {
        mMainFrame = (FrameLayout) findViewById(R.id.drag_drop_layout);
        // Returns true for every action so the frame keeps receiving drag events; only
        // ACTION_DRAG_ENDED does anything beyond logging.
        mMainFrame.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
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
                        Log.i(TAG, "onDrag : ACTION_DRAG_ENDED result = "
                                + event.getResult());
                        // Ends the service whether the drop succeeded or not.
                        stopService();
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        Log.i(TAG, "onDrag : ACTION_DRAG_LOCATION : x = " + event.getX()
                                + ", y = " + event.getY());
                        break;
                    default:
                        Log.e("onDrag", "Unknown action type received by OnDragListener.");
                        break;
                }
                return true;
            }
        });

        // Only ACTION_DOWN and ACTION_UP are handled; every event is consumed by returning true.
        mMainFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Get the touch coordinates
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Guards against a late touch after stopService has already run.
                    if (!mServiceRunning) {
                        Log.e(TAG, "onTouch : SmartClipDragDrop service is already stopped");
                        return true;
                    }

                    // Extract smart clip data under the touch point
                    SpenGestureManager mSpenGestureManager =
                            (SpenGestureManager) getSystemService("spengestureservice");

                    // Queries a 1×1 rectangle at the touched pixel, so a touch at (120, 340) asks
                    // for Rect(120, 340, 121, 341); the overlay's own window token is passed along
                    // with the fixed argument 2.
                    SmartClipDataRepositoryImpl repository = (SmartClipDataRepositoryImpl)mSpenGestureManager
                            .getSmartClipDataByScreenRect(new Rect(x, y, x + 1, y + 1),
                                    SmartClipDragDrop.this.getWindow().getDecorView()
                                    .getWindowToken(),
                                    2);

                    if (repository != null) {
                        // With DEBUG true, the repository contents are dumped to the log on every
                        // extraction.
                        repository.dump(DEBUG);

                        // get represent meta tag
                        String textMetaData = getTextMetaData(repository);
                        // Only the first url tag is used; further url tags are ignored.
                        String urlMetaData = getUrlMetaData(repository);
                        String textSelection = getTextSelectionMetaData(repository);
                        // The content rectangle serves as the crop region; note that cropScreen
                        // clips this same object in place.
                        Rect crop = repository.getContentRect();

                        // Passed on as the maximum layer of the screen capture, so windows stacked
                        // above the touched content are left out of the captured image.
                        int targetLayer = repository.getWindowLayer();
                        Log.d(TAG, "onTouch : The target layer of dragging is " + targetLayer);

                        // Priority order: text selection, plain text, a youtube URL, a Chrome URL,
                        // a cropped image, any URL, otherwise stop. The selection passes a null
                        // crop, so it always gets a text thumbnail shadow rather than a screen
                        // crop.
                        if (textSelection != null) {
                            // If text selection data is exist, this data will be pasted
                            Log.d(TAG, "onTouch : text selection is extracted");
                            startTextDrag(view, textSelection, null, targetLayer);
                        } else if (textMetaData != null) {
                            Log.d(TAG, "onTouch : text is extracted");
                            // If text meta data is exist, this data will be pasted
                            startTextDrag(view, textMetaData, crop, targetLayer);
                        } else if (urlMetaData != null && "youtube".equals(repository.getContentType())) {
                            Log.d(TAG, "onTouch : youtube url will be pasted");
                            // If this is youtube content, url meta data will be pasted
                            startTextDrag(view, urlMetaData, crop, targetLayer);
                        } else if (PACKAGE_GOOGLE_CHROME.equals(repository.getAppPackageName())) {
                            // images are never pasted for chrome
                            if (urlMetaData != null) {
                                Log.d(TAG,
                                        "onTouch : google chrome url will be pasted");
                                // If this content app is google
                                // chrom, url meta data will be pasted
                                startTextDrag(view, urlMetaData, crop, targetLayer);
                            } else {
                                Log.d(TAG,
                                        "onTouch : google chrome url is empty. stop the service");
                                // stop the service if google url is
                                // empty
                                stopService();
                            }
                        } else if (crop.width() > 0 && crop.height() > 0) {
                            Log.d(TAG,
                                    "onTouch : no text meta data -> image will be pasted");
                            // If the image is cropped, the
                            // Image data will is pasted
                            startImageDrag(view, crop, targetLayer);
                        } else if (urlMetaData != null) {
                            // If this content does not have image and
                            // text, but have url, the url data will
                            // be pasted
                            Log.d(TAG, "onTouch : url will be pasted");
                            startTextDrag(view, urlMetaData, crop, targetLayer);
                        } else {
                            Log.e(TAG, "onTouch : there is no data to drag&drop");
                            stopService();
                        }
                    } else {
                        Log.e(TAG, "onTouch : repository is null!");
                        stopService();
                    }
                }
                // Any touch-up that reaches this listener ends the service, including when the
                // down event started nothing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "onTouch : ACTION_UP : stopService()");
                    stopService();
                }
                return true;
            }
        });
    }

    /**
     * Sends the stop-drag-mode broadcast before the service is stopped, so the notice goes out
     * while the service context is still live.
     */
    @Override
    public void stopService() {
        // request nofity stop drag mode
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_STOP_DRAG_MODE);
        sendBroadcast(intent);

        // Cleared before super.stopService so that touches delivered during shutdown are rejected
        // by the guard in onTouch.
        mServiceRunning = false;
        super.stopService();
        Log.e(TAG, "SmartClipDragDrop service finished.");
    }

    /**
     * Builds a plain-text clip and starts a drag whose shadow is either the screen crop of the
     * content or a text thumbnail. With crop null, no capture is attempted and the thumbnail is
     * used; with an empty crop, cropScreen returns null and the thumbnail is used as well. Only
     * when a crop with area cannot be captured does it show a toast and return without dragging,
     * leaving the service running.
     */
    private void startTextDrag(View view, String string, Rect crop,
            int targetLayer) {
        ClipData data = ClipData.newPlainText("plainText", string);
        if (data != null) {
            Bitmap cropBitmap = null;
            // Because this local is false, the else branch below is the one that runs.
            boolean useSlideAnimation = false;

            // true: the screen is captured first, then a text thumbnail is dragged
            // false: the cropped screen image is used as the shadow if available
            if (useSlideAnimation) {
                // full screen bitmap
                cropBitmap = getFullScreenShotBitmap(targetLayer);
                if (cropBitmap != null) {
                    view.setVisibility(View.VISIBLE);
                    minimize();

                    mVibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                    view.startDrag(data, getTextThumbnailBuilder(string), view, 0);

                } else {
                    Toast.makeText(mContext,
                            R.string.unable_to_capture_screen_drm_proteced_image,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                if (crop != null) {
                    cropBitmap = cropScreen(crop, targetLayer);
                    // A null bitmap for a crop that has area means the capture failed, as opposed
                    // to the empty-crop case, which is treated as "no image".
                    if (cropBitmap == null
                            && crop.width() > 0
                            && crop.height() > 0) {

                        Toast.makeText(mContext,
                                R.string.unable_to_capture_screen_drm_proteced_image,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The frame is made visible and the window shrunk before the drag starts, so the
                // overlay no longer covers or takes focus from the windows a drop may land in.
                view.setVisibility(View.VISIBLE);
                minimize();

                if (cropBitmap != null) {
                    mVibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                    // The frame itself is passed as the drag's local state, with no drag flags.
                    view.startDrag(data, new ShadowBuilder(view, cropBitmap), view, 0);

                } else {
                    mVibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                    view.startDrag(data, getTextThumbnailBuilder(string), view, 0);
                }
            }

        }
    }

    // Start drag of an image.
    private void startImageDrag(View view, Rect crop, int targetLayer) {
        // Crops the content from the screen, saves it as a PNG, and drags a raw URI clip that
        // points at that file, reusing the same bitmap as the shadow. If the capture fails, only a
        // toast is shown and no drag starts.
        Bitmap dragBitmap = null;
        String filePath = null;
        dragBitmap = cropScreen(crop, targetLayer);

        if (dragBitmap != null) {
            filePath = saveImageFile(dragBitmap);

            ClipData data = filePath == null ? null : ClipData.newRawUri("selectedUri",
                    Uri.parse("file://" + filePath));
            if (data != null) {
                view.setVisibility(View.VISIBLE);
                minimize();
                mVibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                view.startDrag(data, new ShadowBuilder(view, dragBitmap), view, 0);
            }
        } else {
            Toast.makeText(mContext, R.string.unable_to_capture_screen_drm_proteced_image,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shrinks the overlay window to zero size at the top-left corner and makes it non-focusable.
     * The new attributes are stored on the window and pushed through the window manager, so the
     * change takes effect right away.
     */
    private void minimize() {
        WindowManager.LayoutParams params = getAttributes();

        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        params.y = 0;
        params.width = 0;
        params.height = 0;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        setAttributes(params);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(getWindow().getDecorView(), params);
    }

    /**
     * Concatenates the values of every plain_text tag in order with no separator, so "Hello " and
     * "world" give "Hello world". Returns null when there are no tags or the combined text is
     * empty.
     */
    private String getTextMetaData(SmartClipDataRepositoryImpl repository) {
        String textMetaValue = null;
        String curTextValue = "";
        String curText = "";

        SlookSmartClipMetaTagArray textMetaArray = repository
                .getMetaTag("plain_text");
        if (textMetaArray.size() > 0) {
            for (SlookSmartClipMetaTag textMetaTag : textMetaArray) {
                curTextValue = textMetaTag.getValue();
                curText = curText + curTextValue;
            }
            if (!TextUtils.isEmpty(curText)) {
                textMetaValue = curText;
            }
        }
        return textMetaValue;
    }

    /**
     * Same concatenation as getTextMetaData but over text_selection tags; null means no usable
     * selection, which lets the caller fall back to plain text.
     */
    private String getTextSelectionMetaData(SmartClipDataRepositoryImpl repository) {
        String textSelectionMetaValue = null;
        String curTextValue = "";
        String curText = "";

        SlookSmartClipMetaTagArray textSelectionMetaArray = repository
                .getMetaTag("text_selection");
        if (textSelectionMetaArray.size() > 0) {
            for (SlookSmartClipMetaTag textSelectionMetaTag : textSelectionMetaArray) {
                curTextValue = textSelectionMetaTag.getValue();
                curText = curText + curTextValue;
            }
            if (!TextUtils.isEmpty(curText)) {
                textSelectionMetaValue = curText;
            }
        }
        return textSelectionMetaValue;
    }

    /**
     * Returns the value of the first url tag as is, or null when the repository holds no url tag.
     */
    private String getUrlMetaData(SmartClipDataRepositoryImpl repository) {
        SlookSmartClipMetaTagArray urlMetaArray = repository
                .getMetaTag("url");

        if (urlMetaArray.size() > 0) {
            return urlMetaArray.get(0).getValue();
        }

        return null;
    }

    /**
     * No extra handling; the start request is left entirely to SallyService.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        return super.onStartCommand(i, flags, startId);
    }

    // crop captured screen
    private Bitmap cropScreen(Rect rectCropFromScreen, int targetLayer) {
        Bitmap capture = null;
        int mExpectedScrWidth = 0;
        int mExpectedScrHeight = 0;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Clipping uses the default display's width and height in its current orientation.
        mExpectedScrWidth = wm.getDefaultDisplay().getWidth();
        mExpectedScrHeight = wm.getDefaultDisplay().getHeight();

        // An empty rectangle skips the capture completely, so callers get null without a
        // screenshot being taken.
        if ((rectCropFromScreen.width() > 0) && (rectCropFromScreen.height() > 0)) {
            // intersect mutates the caller's Rect; on a 1080-pixel-wide screen, (-10, 50, 300,
            // 400) becomes (0, 50, 300, 400), and the caller sees the clipped value afterwards.
            rectCropFromScreen.intersect(0, 0, mExpectedScrWidth, mExpectedScrHeight);
            Log.e(TAG, "cropScreen : Crope rect : " + rectCropFromScreen);
            int Width = rectCropFromScreen.width();
            int Height = rectCropFromScreen.height();

            // in a multi window arrangement, capture up to the focused stack's layer
            boolean isMultiWindowStackFullScreen = (mMultiWindowFacade != null &&
                    mMultiWindowFacade.getArrangeState() != 0);
            Bitmap bitmap = getFullScreenShotBitmap(isMultiWindowStackFullScreen ?
                    mMultiWindowFacade.getFocusedStackLayer() : targetLayer);

            if (bitmap == null) {
                Log.e(TAG, "Cannot capture the screen!");
                return capture;
            }

            // The output is sized to the clipped rectangle, and the source rect maps onto a
            // destination of the same size at the origin, so pixels are copied one to one.
            capture = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
            Canvas canvasForCrop = new Canvas(capture);
            canvasForCrop.drawBitmap(bitmap, rectCropFromScreen,
                    new Rect(0, 0, rectCropFromScreen.width(), rectCropFromScreen.height()), null);
        }
        return capture;
    }

    /**
     * Set in onCreate and read only by cropScreen.
     */
    private MultiWindowFacade mMultiWindowFacade;

    /**
     * This function works same as below { @funcion getFullScreenShotBitmap(20000, targetLayer)
     * }. If you have a Rect for capture
     * region, then use { @see getFullScreenShotBitmap(int minLayer, int
     * maxLayer) }
     * 
     * @param targetLayer
     */
    private Bitmap getFullScreenShotBitmap(int targetLayer) {
        // Fixes the lower layer bound at 20000 and uses targetLayer as the upper bound.
        return getFullScreenShotBitmap(20000, targetLayer);
    }

    /**
     * Captures an entire screen of display
     * 
     * @param minLayer
     *            Minimum layer value of windows to be included in screen
     *            capture. A negative value falls back to 20000.
     * @param maxLayer
     *            Maximum layer value of windows to be included in screen
     *            capture. A negative value falls back to 200000.
     * @return a Bitmap containing screen capture
     */
    @SuppressWarnings("deprecation")
    private Bitmap getFullScreenShotBitmap(int minLayer, int maxLayer) {
        Log.i(TAG, "getFullScreenShotBitmap");
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Real metrics give the full panel size in the current orientation, not just the app area.
        mDisplay.getRealMetrics(outMetrics);

        int rotation = mDisplay.getRotation();

        // Example: in landscape the metrics may read 2560×1440, and the swap below then requests
        // the capture as 1440×2560.
        int screenWidth = Math.abs(outMetrics.widthPixels);
        int screenHeight = Math.abs(outMetrics.heightPixels);

        int lcdWidth = screenWidth, lcdHeight = screenHeight;

        // In horizontal rotation, the real metrics are swapped relative to
        // the panel's width and height, so swap them back
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                lcdWidth = screenHeight;
                lcdHeight = screenWidth;
                break;
        }
        Bitmap bmp = null;
        Method screenshot;
        // Negative bounds fall back to the defaults stated in the method documentation.
        if (minLayer < 0) {
            minLayer = 20000;
        }
        if (maxLayer < 0) {
            maxLayer = 200000;
        }
        try {
            // The static screenshot(int, int, int, int) method is looked up on Surface first, then
            // on SurfaceControl, then on DeviceScreenCapture; if none has it, screenshot ends up
            // null.
            screenshot = Surface.class.getMethod("screenshot", int.class, int.class,
                    int.class, int.class);
        } catch (NoSuchMethodException e) {
            try {
                final String SURFACE_CONTROL_CLASSNAME = "android.view.SurfaceControl";
                Class<?> clazz = Class.forName(SURFACE_CONTROL_CLASSNAME);
                screenshot = clazz.getMethod("screenshot", int.class, int.class,
                        int.class, int.class);
            } catch (Exception e1) {
                Log.e(TAG,
                        "getFullScreenShotBitmap : exception throwed during access android.view.SurfaceControl.screenshot() e="
                                + e);
                screenshot = null;
                try {
                    screenshot = Class.forName("android.view.DeviceScreenCapture").getMethod("screenshot",
                            int.class, int.class, int.class, int.class);
                } catch (Exception e2) {
                }
            }
        }

        try {
            if (DEBUG) Log.d(TAG, "getFullScreenShotBitmap : screenShotMethod=" + screenshot);
            // The method is static, so the receiver is null. A null method throws
            // NullPointerException here, which the catch handles like any other invocation
            // failure, leaving bmp null.
            bmp = (Bitmap) screenshot.invoke(null, lcdWidth, lcdHeight, minLayer, maxLayer);
        } catch (Exception ex) {
            Log.e(TAG, "getFullScreenShotBitmap : failed to invoke screenshot() method : "
                    + ex);
        }

        if (bmp == null) {
            Log.e(TAG, "Could not capture the screen!"
                    + " lcdWidth=" + lcdWidth
                    + " lcdHeight=" + lcdHeight
                    + " rotation=" + rotation);
            bmp = null;
        } else {
            // The capture comes back in panel orientation, so for any other rotation it is drawn
            // rotated into a bitmap of the current screen size.
            if (rotation != Surface.ROTATION_0) {
                float degrees = getDegreesForRotation(rotation);

                Bitmap rotatedScreen = Bitmap.createBitmap(
                        screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rotatedScreen);

                // Example for ROTATION_90 with a 1440×2560 capture: capSize is (720, 1280),
                // boxSize is (1280, 720), and the capture is drawn at (560, -560), then rotated
                // 270° about the box center, so it fills the 2560×1440 bitmap.
                Point capSize = new Point(bmp.getWidth() / 2,
                        bmp.getHeight() / 2);
                Point boxSize = new Point(rotatedScreen.getWidth() / 2,
                        rotatedScreen.getHeight() / 2);

                canvas.rotate(degrees, boxSize.x, boxSize.y);
                canvas.drawBitmap(bmp, (boxSize.x - capSize.x),
                        (boxSize.y - capSize.y), null);
                // Detaches the canvas from the bitmap once drawing is done.
                canvas.setBitmap(null);

                bmp = rotatedScreen;
            }
        }

        return bmp;
    }

    /**
     * translate rotation value to degrees
     * 
     * @param rotation
     * @return degrees value corresponding to rotation, e.g. 90° for
     *         Surface.ROTATION_270
     */
    private float getDegreesForRotation(int rotation) {
        // Rotations that match no case return 0, which leaves the image unrotated.
        float degrees = 0f;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 270;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 90;
                break;
        }

        return degrees;
    }

    /**
     * Saves the capture image into the app's external pictures directory.
     * 
     * @param bmp
     *            target bitmap to save into a file.
     * @return if the file saving task success, the file path will be returned. If
     *         not, than null will return.
     */
    private String saveImageFile(Bitmap bmp) {
        // Writes the bitmap as a PNG named from the current drag-drop index and returns the full
        // path. Unavailable external storage, or any exception, which is caught and logged, makes
        // the method return null.
        FileOutputStream fos = null;
        File imageDir = null, imageFile = null;

        File picturesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir == null) {
            return null;
        }
        String str = picturesDir.getAbsolutePath();

        String destFileName = String.format(DRAG_IMAGE_FILE_NAME,
            (Integer) mSmartClipNewFileName.getIndex(SmartClipNewFileName.IndexMode.DRAGDRAP));
        String destPath = String.format(DRAG_IMAGE_FILE_PATH_TEMPLATE, str, destFileName);
        try {
            long saveTaskStartTime = System.currentTimeMillis();

            Log.d(TAG, "saveImageFile : Saving the image file to " + destPath);

            imageDir = new File(str);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            imageFile = new File(destPath);

            // createNewFile leaves an existing file untouched, and FileOutputStream then truncates
            // it, so an index that is already in use rewrites that file.
            imageFile.createNewFile();

            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();

            Log.d(TAG, "saveImageFile : Encoding and file save finished. elapsed time = " +
                    (System.currentTimeMillis() - saveTaskStartTime) + "ms");
        } catch (Exception e) {
            Log.e(TAG, "saveImageFile : File saving failed : " + e);
            e.printStackTrace();
            destPath = null;
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeException) {
                }
            }
        }

        return destPath;
    }

    // draw shadow image as drag target
    class ShadowBuilder extends View.DragShadowBuilder {
        /**
         * When null, both overrides do nothing.
         */
        private Bitmap mDragBitmap = null;

        public ShadowBuilder(View dragTarget, Bitmap dragBitmap) {
            super(dragTarget);
            mDragBitmap = dragBitmap;
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            // The shadow has the size of the drag bitmap.
            if (mDragBitmap != null) {
                int width = mDragBitmap.getWidth();
                int height = mDragBitmap.getHeight();

                // The shadow is exactly the bitmap's size, and the finger is held at its center.
                shadowSize.set(width, height);

                // Sets the touch point's position to be in the middle of the drag shadow
                shadowTouchPoint.set(width / 2, height / 2);
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Draws the drag bitmap with a white border.
            if (mDragBitmap != null) {


               Paint rectPaint = new Paint();
               rectPaint.setColor(Color.WHITE);
               rectPaint.setStyle(Paint.Style.STROKE);
               rectPaint.setStrokeWidth(DRAG_SHADOW_BORDER_LINE_THICK);

               int imgW = mDragBitmap.getWidth();
               int imgH = mDragBitmap.getHeight();
               // For a 200×100 bitmap with a thickness of 3, the rect (0, 0, 199, 99) is inset by
               // 1 to (1, 1, 198, 98), so the 3-pixel stroke centred on it stays inside the
               // bitmap.
               Rect borderRect = new Rect(0, 0, imgW - 1, imgH - 1);
               borderRect.inset(DRAG_SHADOW_BORDER_LINE_THICK / 2, DRAG_SHADOW_BORDER_LINE_THICK / 2);

               // A closed path along the four edges, drawn over the bitmap as the border.
               Path imagePath = new Path();
               imagePath.moveTo(borderRect.left, borderRect.top);
               imagePath.lineTo(borderRect.left, borderRect.bottom);
               imagePath.lineTo(borderRect.right, borderRect.bottom);
               imagePath.lineTo(borderRect.right, borderRect.top);
               imagePath.lineTo(borderRect.left, borderRect.top);

               // The bitmap is drawn first with the stroke paint, and its style does not change
               // how the bitmap is drawn; the path comes second so the border sits on top.
               canvas.drawBitmap(mDragBitmap, 0, 0, rectPaint);
               canvas.drawPath(imagePath, rectPaint);
            }
        }
    }

    /**
     * Inflates the thumbnail TextView, truncates the text to DRAG_SHADOW_MAX_TEXT_LENGTH
     * characters plus "...", pads it with a space on each side, and styles it white on dark gray.
     * It then measures and lays out the view so the shadow builder gets a real size. Throws
     * IllegalArgumentException if inflation yields null.
     */
    private View.DragShadowBuilder getTextThumbnailBuilder(CharSequence text) {
        // framework text drag thumbnail layout
        TextView shadow = (TextView) View.inflate(mContext,
                com.android.internal.R.layout.text_drag_thumbnail, null);
        if (shadow == null) {
            throw new IllegalArgumentException("Unable to inflate text drag thumbnail");
        }
        if (text.length() > DRAG_SHADOW_MAX_TEXT_LENGTH) {
            text = text.subSequence(0, DRAG_SHADOW_MAX_TEXT_LENGTH);
            text = text + "...";
        }
        shadow.setText(" " + String.valueOf(text) + " ");
        shadow.setTextColor(Color.WHITE);
        shadow.setGravity(Gravity.CENTER);
        shadow.setBackgroundColor(Color.DKGRAY);

        // An UNSPECIFIED spec lets the TextView take its natural width and height for the text.
        final int size =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        shadow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shadow.measure(size, size);
        // The default DragShadowBuilder metrics read the view's width and height, which stay zero
        // until layout runs.
        shadow.layout(0, 0, shadow.getMeasuredWidth(), shadow.getMeasuredHeight());
        shadow.invalidate();

        return new View.DragShadowBuilder(shadow);
    }
}
