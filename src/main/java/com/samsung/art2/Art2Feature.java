/*
 * Wraps a float vector whose expected length is kept in its own size field; setValues and the
 * cluster loops read that field.
 */
package com.samsung.art2;

import android.util.Log;

public class Art2Feature {
	public float[] values = null;
	public int size; // feature size
	
	public Art2Feature() {
		// The size starts at zero, so setSize must follow before setValues can succeed.
		size = 0;
	}
	
	/************************************************************************/
	/* member functions */
	/************************************************************************/
	public boolean setSize(int newSize) {
		if (newSize <= 0) {
			Log.e("ART2Feature", "Invalid feature size");
			return false;
		}
		values = new float[newSize];
		size = newSize;
		return true;
	}
	
	public boolean setValues(float[] v) {
		if (v == null) {
			Log.e("ART2Feature", "Invalid feature value");
			return false;
		} else if (size != v.length) {
			Log.e("ART2Feature", "Feature size is not equal");
			return false;
		}
		System.arraycopy(v, 0, values, 0, v.length);

		return true;
	}
	
	public boolean setFrom(Art2Feature f) {
		if(f == null) {
			Log.e("ART2Feature", "Invalid feature (null)");
			return false;
		}
		else return setValues(f.values);
	}
}
