/*
 * The video object of a SAMM file: a video file (style 0) or a string buffer (style 1), shown in a
 * rectangle, with a thumbnail image.
 */
package com.samsung.samm.data;

import android.graphics.RectF;
import android.util.Log;

public class SammData extends AmsObject {
    private String contentPath = null;
    private String contentBuffer = null;
    private String thumbnailPath = null;
    private RectF rect = null;

    public SammData() {
        style = 0;
    }

    @Override
    public boolean setStyle(int newStyle) {
        switch (newStyle) {
            case 0:
            case 1:
                style = newStyle;
                return true;
            default:
                Log.e("SAMMLibrary", "Undefined Video Style : " + newStyle);
                return false;
        }
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF newRect) {
        rect = newRect == null ? null : new RectF(newRect);
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String path) {
        contentPath = path;
    }

    /** The content path: the video file of a style-0 object. */
    public String getVideoPath() {
        return getContentPath();
    }

    public void setVideoPath(String path) {
        setContentPath(path);
    }

    public String getContentBuffer() {
        return contentBuffer;
    }

    public void setContentBuffer(String buffer) {
        contentBuffer = buffer;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String path) {
        thumbnailPath = path;
    }
}
