/*
 * Shape element built on AmsObject with black as the default color and style 0, the only style
 * setStyle accepts.
 */
package com.samsung.samm.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

public class ShapeObject extends AmsObject {
    private PointF position;
    private Bitmap image;
    private String text;

    public ShapeObject() {
        color = Color.BLACK;
        style = 0;

        position = new PointF();
        image = null;
        text = null;
    }

    public boolean setStyle(int newStyle) {
        switch (newStyle) {
            case 0:
                style = newStyle;
                return true;
            default:
                Log.e("SAMMLibrary", "Undefined filling Style : " + newStyle);
                return false;
        }
    }

    public PointF getPosition() {
        // Returns a fresh copy, so changing the result leaves this shape's position untouched;
        // setPosition likewise copies coordinates rather than keeping the caller's PointF.
        return new PointF(position.x, position.y);
    }

    public void setPosition(PointF newPos) {
        position.x = newPos.x;
        position.y = newPos.y;
    }
}
