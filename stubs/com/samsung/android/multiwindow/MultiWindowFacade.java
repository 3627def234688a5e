/*
 * Stand-in for the vendor multi-window service: no windows are arranged side by side here.
 */
package com.samsung.android.multiwindow;

public class MultiWindowFacade {

    public int getArrangeState() {
        return 0;
    }

    public int getFocusedStackLayer() {
        return 0;
    }
}
