/*
 * Stand-in for the vendor framework's android.app.SallyService: a Service that owns one window.
 * The window is added to the WindowManager by setContentView, and its key and touch events are
 * routed through this service's dispatch methods.
 */
package android.app;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;

import java.lang.reflect.Proxy;

public class SallyService extends Service {
    protected WindowManager mWindowManager;
    private Window mWindow;
    private boolean mAdded;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindow = new PhoneWindow(this);
        mWindow.setWindowManager(mWindowManager, null, null);
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setCallback((Window.Callback) Proxy.newProxyInstance(getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "dispatchKeyEvent": return dispatchKeyEvent((KeyEvent) args[0]);
                        case "dispatchTouchEvent": return dispatchTouchEvent((MotionEvent) args[0]);
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.format = PixelFormat.TRANSLUCENT;
    }

    public Window getWindow() {
        return mWindow;
    }

    public WindowManager.LayoutParams getAttributes() {
        return mWindow.getAttributes();
    }

    public void setAttributes(WindowManager.LayoutParams params) {
        mWindow.setAttributes(params);
    }

    public void setContentView(int layoutResId) {
        mWindow.setContentView(layoutResId);
        if (!mAdded) {
            mWindowManager.addView(mWindow.getDecorView(), getAttributes());
            mAdded = true;
        }
    }

    public View findViewById(int id) {
        return mWindow.findViewById(id);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mWindow.superDispatchKeyEvent(event)) {
            return true;
        }
        return event.getAction() == KeyEvent.ACTION_UP && onKeyUp(event.getKeyCode(), event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return mWindow.superDispatchTouchEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** Removes the window and stops the service; a second call does nothing more. */
    public void stopService() {
        if (mAdded) {
            mWindowManager.removeViewImmediate(mWindow.getDecorView());
            mAdded = false;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mAdded) {
            mWindowManager.removeViewImmediate(mWindow.getDecorView());
            mAdded = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
