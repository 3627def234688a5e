/*
 * Cuts a bitmap along a path: the result has the source's size, keeps the pixels inside the path
 * and leaves the rest transparent.
 */
package com.samsung.samm.spenscrap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ClipImageLibrary {

	/**
	 * @param paint the paint that fills the path, or null for a plain fill
	 * @param bAntiAlias smooth the cut edge
	 * @return a new bitmap; the source is left as it is
	 */
	public static Bitmap cropImagePath(Bitmap src, Path path, Paint paint, boolean bAntiAlias) {
		if (src == null || path == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint mask = paint != null ? new Paint(paint) : new Paint();
		mask.setStyle(Paint.Style.FILL);
		mask.setAntiAlias(bAntiAlias);
		canvas.drawPath(path, mask);
		Paint draw = new Paint();
		draw.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, draw);
		return result;
	}
}
