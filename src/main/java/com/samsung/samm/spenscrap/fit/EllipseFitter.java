/*
 * Three ways to build an EllipseFit from stroke points: a brute-force estimate from the two
 * farthest points, a RANSAC fit handed to EllipseRansac, and an axis-aligned ellipse inside the
 * bounding box. Each returns null for null or empty input, then passes radii, a centre and a
 * rotation in degrees to EllipseFit.update and returns the fit object whatever update answers.
 */
package com.samsung.samm.spenscrap.fit;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.samm.spenscrap.ellipse.EllipseModel;
import com.samsung.samm.spenscrap.ellipse.EllipseRansac;
import com.samsung.samm.spenscrap.ellipse.RansacOptions;
import com.samsung.samm.spenscrap.ellipse.RansacResult;
import com.samsung.samm.spenscrap.recognition.geometry.GeometryUtils;
import com.samsung.samm.spenscrap.recognition.geometry.PointListUtils;

import java.util.ArrayList;

/**
 *  class providing ellipse fitting algorithms.
* 
*/
public class EllipseFitter {
    public static float minRatio = 0.1f;
    public static float maxRatio = 0.8f;

    /**
   * Fits an ellipse to input points
     * 
   * @param pts
   *          input points
   * @param addStartEndPoint
   *          passed to {@link EllipseFit#update} as the open flag
   * 
   * @return the ellipse fit
   */
    public static EllipseFit fitFromPoints(ArrayList<PointF> pts, boolean addStartEndPoint) {
        // return ellipse fit infos
        EllipseFit curEllipse = null;

        // Input Validation
        if (pts == null) {
            return curEllipse;
        }

        // Input Validation
        int count = pts.size();
        if (count == 0) {
            return curEllipse;
        }

        // Find two point having the largest distance (Axis A point)
        int axisA_idx_0 = 0;
        int axisA_idx_1 = 0;
        float axisA_dist = 0;

        // Every pair is checked once, since j+1 always exceeds i, at quadratic cost in the point
        // count; ties keep the first pair found.
        for (int i = 0; i < count; i++) {
            for (int j = i; j < count - 1; j++) {

                PointF p0 = pts.get(i);
                PointF p1 = pts.get(j + 1);
                float dist = GeometryUtils.pointDistance(p0, p1, false);
                if (dist > axisA_dist) {
                    axisA_dist = dist;
                    axisA_idx_0 = i;
                    axisA_idx_1 = j + 1;
                }
            }
        }

        // find a point which has the largest distance with Axis A (Axis B point)
        float axisB_dist = 0;

        // The largest perpendicular distance from the axis A line becomes radius B as is, while
        // radius A is half the axis A length.
        for (int i = 0; i < count; i++) {

            PointF p0 = pts.get(axisA_idx_0);
            PointF p1 = pts.get(axisA_idx_1);
            float dist = GeometryUtils.pointLineDistance(p0, p1, pts.get(i));

            if (dist > axisB_dist) {
                axisB_dist = dist;
            }
        }

        // Set fitting result
        curEllipse = new EllipseFit();

        // measure the rotation of ellipse
        float theta = 360.0f - GeometryUtils.segmentAngle(pts.get(axisA_idx_0), pts.get(axisA_idx_1),
                true);

        // measure the center of ellipse from points having radius of axis A
        PointF center = new PointF();
        // The centre is the midpoint of the axis A ends; points (0,0) and (10,0) give centre (5,0)
        // and radius A 5.
        PointF pt_0 = pts.get(axisA_idx_0);
        PointF pt_1 = pts.get(axisA_idx_1);
        center.x = (pt_0.x + pt_1.x) / 2;
        center.y = (pt_0.y + pt_1.y) / 2;

        // A single point, or points that all coincide, leaves both distances at 0, so update
        // rejects the values and the returned fit keeps its defaults with a null centre.
        curEllipse.update(axisA_dist / 2, axisB_dist, center, theta, pts, addStartEndPoint);

        return curEllipse;
    }

    /**
   * Fits ellipse by ransac algorithm.
     * 
   * @param pts
   *          Input points
   * @param options
   *          ransac options
   * @param addStartEndPoint
   *          passed to {@link EllipseFit#update} as the open flag
   * 
   * @return the ellipse fit
   */
    public static EllipseFit fitRansac(ArrayList<PointF> pts, RansacOptions options,
            boolean addStartEndPoint) {
        EllipseFit curEllipse = null;
        if (pts == null) {
            return curEllipse;
        }

        int count = pts.size();
        if (count == 0) {
            return curEllipse;
        }

        RansacResult result;
        EllipseModel model;

        EllipseRansac ransacEllipse = new EllipseRansac();
        result = ransacEllipse.ransacEllipse(pts, options);

        // A null result means RANSAC found no model, and null is returned.
        if (result == null) {
            return curEllipse;
        }

        model = (EllipseModel)result.model;

        Log.i("EllipseLibrary", "Ellipse(RANSAC) Inlier num = " + result.inliers.size());

        // Get center point and bounding box
        curEllipse = new EllipseFit();
        // The model rotation is in radians; a negative angle in degrees is negated and a
        // non-negative one becomes 360 minus itself, so -pi/2 gives 90 and pi/4 gives 315.
        float rotation = (float)(180 * model.rotation / Math.PI);
        rotation = rotation < 0 ? -rotation : 360 - rotation;
        PointF center = new PointF((float)model.centerX, (float)model.centerY);
        curEllipse.update((float)model.semiAxisA, (float)model.semiAxisB, center,
                rotation,
                pts, addStartEndPoint);
        return curEllipse;
    }

    /**
   * Fits an axis-aligned ellipse to the bounding box of input points.
     * 
   * @param pts
   *          Input points
   *          
   * @return the ellipse fit
   */

    public static EllipseFit fitToBounds(ArrayList<PointF> pts) {
        EllipseFit ellipse = null;

        if (pts == null) {
            return ellipse;
        }

        int count = pts.size();
        if (count == 0) {
            return ellipse;
        }

        ellipse = new EllipseFit();

        RectF rect = PointListUtils.boundingRect(pts);

        if (rect == null) {
            // A null rectangle yields null even though a fit object was already made.
            return ellipse = null;
        }

        PointF center = new PointF((rect.right + rect.left) / 2, (rect.top + rect.bottom) / 2);

        // Rotation 0 and open true mean no start or end point is set; a single point, or a purely
        // horizontal or vertical stroke, gives a zero radius that update rejects.
        ellipse.update(rect.width() / 2, rect.height() / 2, center, 0, pts, true);

        return ellipse;
    }
}
