/*
 * Image element built on AmsObject that starts in style 2 with an image index of 1 unless one is
 * given. It stores a path and holds a bitmap field that setImagePath clears.
 */
package com.samsung.samm.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.samsung.samm.ams.BitmapUtils;

public class ImageObject extends AmsObject {
    private String imagePath;
    private Bitmap bitmap = null;
    private int imageIndex;

    public ImageObject() {
        style = 2;
        imageIndex = 1;
    }

    public ImageObject(int index) {
        style = 2;
        imageIndex = index;
    }

    public boolean setStyle(int newStyle) {
        switch (newStyle) {
            case 2:
            case 0:
            case 1:
            case 100:
                style = newStyle;
                return true;
            default:
                Log.e("SAMMLibrary", "Undefined Image Style : " + newStyle);
                return false;
        }
    }
    
    public String getImagePath() {
        return imagePath;
    }

    public boolean setImagePath(String aImagePath) {
    	// only for normal style
    	if (this.style != 2) {
            Log.e("SAMMLibrary", "Image style is not applicable. Set style as SAMM_IMAGESTYLE_NORMAL.");
            return false;
    	}
    	else if (!BitmapUtils.isValidImage(aImagePath)) {
    		return false;
    	}
    	this.imagePath = aImagePath;
        // erase cached bitmap 
    	if (this.bitmap != null) {
    		this.bitmap.recycle(); 
    	}
    	this.bitmap = null;
    	return true;
    }

}
