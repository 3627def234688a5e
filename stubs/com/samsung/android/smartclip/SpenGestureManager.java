/*
 * Stand-in for the vendor gesture service ("spengestureservice"): it answers what the host's
 * windows show under a screen rectangle. A TextView there gives its text as plain_text, and also
 * as url when it is a web address, with the view's screen bounds as the content rectangle; any
 * other visible view gives its bounds alone. The host registers it as a system service.
 */
package com.samsung.android.smartclip;

import android.graphics.Rect;
import android.os.IBinder;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;

public class SpenGestureManager {

    /** The smart clip data of the topmost view under rect, or null when nothing is there. */
    public SmartClipDataRepositoryImpl getSmartClipDataByScreenRect(Rect rect, IBinder skipWindowToken, int extractionMode) {
        View found = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getWindowToken() != skipWindowToken && root.getVisibility() == View.VISIBLE) {
                View v = find(root, rect);
                if (v != null) {
                    found = v;
                }
            }
        }
        if (found == null) {
            return null;
        }
        SmartClipDataRepositoryImpl repository = new SmartClipDataRepositoryImpl(screenBounds(found), 0, null,
                found.getContext().getPackageName());
        if (found instanceof TextView) {
            String text = ((TextView) found).getText().toString();
            repository.addMetaTag(new SlookSmartClipMetaTag("plain_text", text));
            if (Patterns.WEB_URL.matcher(text).matches()) {
                repository.addMetaTag(new SlookSmartClipMetaTag("url", text));
            }
        }
        return repository;
    }

    private static View find(View view, Rect rect) {
        if (view.getVisibility() != View.VISIBLE || !screenBounds(view).contains(rect)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = find(group.getChildAt(i), rect);
                if (child != null) {
                    return child;
                }
            }
            return null;
        }
        return view;
    }

    private static Rect screenBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
