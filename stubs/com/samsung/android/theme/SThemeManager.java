/*
 * Stand-in for the vendor theme manager; the app only creates it.
 */
package com.samsung.android.theme;

import android.content.Context;

public class SThemeManager {

    public SThemeManager(Context context) {
    }
}
