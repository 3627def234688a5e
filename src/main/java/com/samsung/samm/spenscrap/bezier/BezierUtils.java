/*
 * Estimates a quadratic Bezier control point for a run of points between a start point and an end
 * point. computeControlPoint solves the quadratic Bezier formula for one middle point, taking its
 * curve parameter from the ratio of its distances to the two ends. computeCenterStats gathers
 * every interior point of an index range that may wrap past the end of the list, calls
 * computeControlPoint for each, and reports the mean of the estimates and their spread in a
 * CenterStats. A small spread means the points agree on a single curve.
 */
package com.samsung.samm.spenscrap.bezier;

import android.graphics.PointF;
import android.util.Log;

import com.samsung.samm.spenscrap.recognition.geometry.GeometryUtils;

import java.util.ArrayList;

/**
 * Helper class for Bezier algorithm.
 *
 */
public class BezierUtils {
    /**
     * Average control point and the standard deviation of the control point estimates.
     */
    public static class CenterStats {
        public PointF center;
        public float deviation;

        /**
         * Stores a copy, so later changes to the caller's point do not alter the stats; getCenter
         * returns the stored object itself.
         */
        public void setCenter(PointF center) {
            this.center = new PointF(center.x, center.y);
        }

        public PointF getCenter() {
            return this.center;
        }

        public void setDeviation(float deviation) {
            this.deviation = deviation;
        }

        public float getDeviation() {
            return this.deviation;
        }
    }

    //Compute an hypothetical bezier control point so that the middle point
    //is the evaluation on the nominal ([0,1]) curve.
    public static PointF computeControlPoint(PointF head, PointF tail, PointF middle, float tolerance) {
        PointF control = null;

        // A middle point too close to either end gives no usable control point.
        float dist = GeometryUtils.pointDistance(head, middle, false);
        if (dist < tolerance)
            return control;

        float ratio2 = GeometryUtils.pointDistance(tail, middle, false);
        if (ratio2 < tolerance)
            return control;

        // The curve parameter t is the head-to-middle distance divided by the sum of both
        // distances, and the next two lines solve B(t) = (1-t)^2 head + 2(1-t)t control + t^2 tail
        // for control. Example: head (0,0), tail (10,0) and middle (5,5) give t = 0.5 and control
        // (5,10). Both distances were checked against tolerance, so with a positive tolerance t
        // stays strictly between 0 and 1 and the divisor is nonzero.
        float ratio = dist / (dist + ratio2);
        control = new PointF();
        control.x = (middle.x - (1.0f - ratio) * (1.0f - ratio) * head.x - ratio * ratio * tail.x) / (2.0f * (1.0f - ratio) * ratio);
        control.y = (middle.y - (1.0f - ratio) * (1.0f - ratio) * head.y - ratio * ratio * tail.y) / (2.0f * (1.0f - ratio) * ratio);
        return control;
    }

    /**
     * Computes the average of the control points estimated from the points between start and end,
     * and the standard deviation of those estimates.
     * @param points points
     * @param startIndex start index of points for computation
     * @param endIndex end index of points
     * @param size unused
     * @return Average control point and standard deviation, or null if none could be computed
     */
    public static CenterStats computeCenterStats(ArrayList<PointF> points, int startIndex, int endIndex, float size) {
        if (points == null) {
            return null;
        }

        PointF start, end;
        int numpoints = points.size();
        int len;

        // The length counts both endpoints. For example, with 10 points, start 8 and end 2, len is
        // 2 + 3 = 5 and the interior points are 9, 0 and 1.
        if (endIndex > startIndex) {
            len = (endIndex - startIndex) + 1;
        } else {
            // the range wraps around the end of the list
            len = (numpoints - startIndex) + (endIndex + 1);
        }

        // Fewer than three points leave no interior point to estimate from.
        if (len <= 2) {
            return null;
        }

        start = points.get(startIndex);
        end = points.get(endIndex);

        int b_len = len - 2;
        PointF[] midpoints = new PointF[b_len];
        PointF[] controldirs = new PointF[b_len];

        int indx = 0;

        if (endIndex > startIndex) {
            for (int i = startIndex + 1; i < endIndex; i++) {
                PointF ctrl = points.get(i);
                midpoints[indx] = new PointF(ctrl.x, ctrl.y);
                indx++;
            }
        } else {
            for (int i = startIndex + 1; i < numpoints; i++) {
                PointF ctrl = points.get(i);
                midpoints[indx] = new PointF(ctrl.x, ctrl.y);
                indx++;
            }

            for (int i = 0; i < endIndex; i++) {
                PointF ctrl = points.get(i);
                midpoints[indx] = new PointF(ctrl.x, ctrl.y);
                indx++;
            }
        }

        int slen = 0;
        float sum_x = 0.0f, sum_y = 0.0f;
        for (int i = 0; i < b_len; i++) {
            // Interior points within 5 units of either end yield null and are left out of both the
            // mean and the deviation.
            controldirs[i] = computeControlPoint(start, end, midpoints[i], 5.0f);
            if (controldirs[i] != null) {
                sum_x += controldirs[i].x;
                sum_y += controldirs[i].y;
                slen++;
            }
        }

        if (slen == 0) {
            return null;
        }

        CenterStats stats = new CenterStats();
        PointF p = new PointF();

        p.x = sum_x / slen;
        p.y = sum_y / slen;

        float sum = 0.0f;
        int df = 0;

        for (int i = 0; i < b_len; i++) {
            if (controldirs[i] != null) {
                float dx = controldirs[i].x - p.x;
                float dy = controldirs[i].y - p.y;
                sum += dx * dx + dy * dy;
                df++;
            }
        }
        // This is a population standard deviation: the squared distances from the mean are divided
        // by the number of estimates, and df always equals slen.
        sum /= df;
        float std = (float) Math.sqrt(sum);

        stats.setCenter(p);
        stats.setDeviation(std);

        Log.i("SPenBezierUtils", "Start point (" + (int) start.x + ", " + (int) start.y + "), End point (" + (int) end.x + ", " + (int) end.y + ")");
        Log.i("SPenBezierUtils", ": Average point (" + (int) p.x + ", " + (int) p.y + "), STD=" + (int) std);
        return stats;
    }
}
