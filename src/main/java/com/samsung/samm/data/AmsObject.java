/*
 * Base of every drawing object in a SAMM file: a style (which AmsFile reads back as the object's
 * type), a colour, and key/value properties such as the content id that ties an object to its
 * embedded file.
 */
package com.samsung.samm.data;

import com.samsung.samm.ams.PropertyStore;

public class AmsObject {
    protected int style = 0;
    protected int color = 0;
    private final PropertyStore properties = new PropertyStore();

    public AmsObject() {
    }

    /** The object's style; for images 2 is a normal embedded image, for video data 0 is a file and 1 a buffer. */
    public int getType() {
        return style;
    }

    /** Same value as getType, under the name the video record uses. */
    public int getContentType() {
        return getType();
    }

    /** Subclasses accept only their own styles. */
    public boolean setStyle(int newStyle) {
        style = newStyle;
        return true;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int newColor) {
        color = newColor;
    }

    public boolean putInt(String key, int value) {
        return properties.putInt(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return properties.getInt(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        return properties.putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        return properties.getString(key, defaultValue);
    }

    /** Same store as putInt. */
    public boolean putExtraInt(String key, int value) {
        return putInt(key, value);
    }

    /** Same store as getInt. */
    public int getExtraInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }
}
