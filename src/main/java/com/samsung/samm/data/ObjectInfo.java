/*
 * Plain record of public fields, all starting at Java defaults or null, that describes one drawn
 * object: its placement, size and rotation, flags, text styling, linked resources, and optional
 * attached application details.
 */
package com.samsung.samm.data;

import android.graphics.Bitmap;

public class ObjectInfo {
    public boolean selected = false;
    public Bitmap bitmap = null;
    public int left = 0;
    public int top = 0;

    public Bitmap thumbnail = null;
    public int width = 0;
    public int height = 0;
    public int rotation = 0;
    public boolean locked = false;
    public boolean visible = false;
    public int zOrder = 0;
    public boolean flipped = false;
    public String text = null;

    public String fontName = null;
    public int fontSize = 0;
    public int fontColor = 0;

    public String uri = null;
    public String path = null;

    public String title = null;
    public String description = null;
    public Bitmap preview = null;
    public long timestamp = 0;

    public String tag = null;

    public int offsetX = 0;
    public int offsetY = 0;
    public String[] items = null;

    public String label = null;
    public Bitmap icon = null;
    public boolean editable = false;
    public AppInfo appInfo = null;

    /**
     * Kept apart from appInfo; nothing in this class sets it when appInfo is assigned, so callers
     * must keep the two in step.
     */
    public boolean hasAppInfo = false;
}
