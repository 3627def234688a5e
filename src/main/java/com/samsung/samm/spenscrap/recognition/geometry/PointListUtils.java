/*
 * Helpers on point lists: the bounding rectangle, and thinning a stroke to evenly spaced points.
 */
package com.samsung.samm.spenscrap.recognition.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class PointListUtils {

	/** Bounds of the points, or null for a null or empty list. */
	public static RectF boundingRect(ArrayList<PointF> pts) {
		if (pts == null || pts.isEmpty()) {
			return null;
		}
		RectF rect = new RectF(pts.get(0).x, pts.get(0).y, pts.get(0).x, pts.get(0).y);
		for (PointF p : pts) {
			rect.union(p.x, p.y);
		}
		return rect;
	}

	/**
	 * Keeps the first point, then each point at least spacing from the last kept one, and the last
	 * point. Null for a null or empty list.
	 */
	public static ArrayList<PointF> normalize(ArrayList<PointF> pts, float spacing) {
		if (pts == null || pts.isEmpty()) {
			return null;
		}
		ArrayList<PointF> out = new ArrayList<PointF>();
		PointF last = pts.get(0);
		out.add(last);
		for (int i = 1; i < pts.size(); i++) {
			PointF p = pts.get(i);
			if (GeometryUtils.pointDistance(last, p, false) >= spacing) {
				out.add(p);
				last = p;
			}
		}
		PointF end = pts.get(pts.size() - 1);
		if (last != end) {
			out.add(end);
		}
		return out;
	}
}
