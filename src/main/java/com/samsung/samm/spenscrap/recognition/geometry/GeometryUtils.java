/*
 * Plane geometry on stroke points: distances, line and segment angles (in screen coordinates, y down)
 * and the turning angle between two vectors. The fit, bezier and recognition code share it.
 */
package com.samsung.samm.spenscrap.recognition.geometry;

import android.graphics.PointF;

public class GeometryUtils {

	/** Distance between a and b, or its square when bSquared is true. */
	public static float pointDistance(PointF a, PointF b, boolean bSquared) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float d = dx * dx + dy * dy;
		return bSquared ? d : (float) Math.sqrt(d);
	}

	/** Perpendicular distance from p to the line through lineStart and lineEnd. */
	public static float pointLineDistance(PointF lineStart, PointF lineEnd, PointF p) {
		float ex = lineEnd.x - lineStart.x;
		float ey = lineEnd.y - lineStart.y;
		float len = (float) Math.sqrt(ex * ex + ey * ey);
		if (len == 0) {
			return pointDistance(lineStart, p, false);
		}
		return Math.abs(ex * (p.y - lineStart.y) - ey * (p.x - lineStart.x)) / len;
	}

	/** Angle of the segment from -> to, in [0,360) degrees or [0,2pi) radians. */
	public static float segmentAngle(PointF from, PointF to, boolean bDegree) {
		double a = Math.atan2(to.y - from.y, to.x - from.x);
		if (a < 0) {
			a += 2 * Math.PI;
		}
		if (bDegree) {
			a = Math.toDegrees(a);
			if (a >= 360) {
				a -= 360;
			}
		}
		return (float) a;
	}

	/** Absolute difference of two angles in degrees, in [0,180]. */
	public static float angleDifference(float a, float b) {
		float d = Math.abs(a - b) % 360f;
		return Math.min(d, 360f - d);
	}

	/** Signed turning angle in degrees, in (-180,180], from vector (x1,y1) to vector (x2,y2). */
	public static float angleBetween(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(x1 * y2 - y1 * x2, x1 * x2 + y1 * y2));
	}

	/** A distance threshold in the measure that bSquared selects. */
	public static float scaleDistance(float d, boolean bSquared) {
		return bSquared ? d * d : d;
	}

	/** Signed angle in degrees swept from (from - center) to (to - center); positive is clockwise on screen. */
	public static float sweepAngle(PointF from, PointF center, PointF to) {
		return angleBetween(from.x - center.x, from.y - center.y, to.x - center.x, to.y - center.y);
	}
}
