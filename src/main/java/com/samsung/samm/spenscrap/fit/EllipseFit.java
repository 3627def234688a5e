/*
 * Stores the outcome of an ellipse fit and scores it against the stroke points it came from.
 * update is the entry point: it copies the radii, centre and rotation, and only then calls
 * measureArc and measureError, which read those fields. The error is the mean of algebraic
 * residuals taken after the points are rotated by the stored rotation about the centre, and the
 * arc is a signed sweep around the centre that sets direction and completeness. Until update
 * succeeds the centre is null and both radii are -1.
 */
package com.samsung.samm.spenscrap.fit;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.samm.spenscrap.recognition.geometry.GeometryUtils;

import java.util.ArrayList;

/**
 *  class providing ellipse-fit results.
* 
*/
public class EllipseFit {
    /**
     * The Center
     */
    private PointF center;
    /**
     * The Start point. (set only when open is false)
     */
    private PointF startPoint;
    /**
     * The End point. (set only when open is false)
     */
    private PointF endPoint;
    /**
     * The Radius a.
     */
    private float radiusX;
    /**
     * The Radius b.
     */
    private float radiusY;
    /**
     * The Rotation.
     */
    private float rotation;
    /**
     * The Open.
     */
    private boolean open;
    /**
     * The Error.
     */
    private float error;
    /**
     * The Completeness.
     */
    private float completeness;
    /**
     * The Clockwise.
     */
    private boolean clockwise;

    /**
     * Instantiates a new EllipseFit
     */
    public EllipseFit() {
        center = null;
        startPoint = null;
        endPoint = null;
        radiusX = -1;
        radiusY = -1;
        rotation = 0;
        open = true;
        error = 0;
        completeness = 0;
        clockwise = true;

    }

    /**
     * Update results of ellipse-fit.
     *     
     * @param radiusX
     *            Radius a of ellipse 
     * @param radiusY
     *            Radius b of ellipse
     * @param center
     *            Center of ellipse
     * @param rotation
     *            Rotation of ellipse
     * @param points
       *            the points used in ellipse-fit
     * @param isOpen
       *            define if ellipse is open or closed 
     * @return true if succeed
     */
    public boolean update(float radiusX, float radiusY, PointF center, float rotation,
            ArrayList<PointF> points, boolean isOpen) {

        // Missing centre, non-positive radii or missing points are rejected before any field is
        // written, so a false return leaves the earlier values in place.
        if (center == null || radiusX <= 0 || radiusY <= 0 || points == null) {
            return false;
        }

        int pointCnt = points.size();

        // A single point is also rejected, and this check too runs before any field changes.
        if (pointCnt < 2) {
            return false;
        }

        // get parameters
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        // The centre is copied, so later changes to the caller's PointF do not move the ellipse.
        this.center = new PointF(center.x, center.y);
        this.rotation = rotation;
        this.open = isOpen;

        // if open is false, extract start point and end point
        if (open == false) {

            // Only when open is false are the first and last input points copied, rotated by the
            // ellipse rotation about the centre, and kept as start and end point; otherwise both
            // keep their earlier values.
            ArrayList<PointF> basisPoints = new ArrayList<PointF>();

            // the first and last points are rotated with the center and rotation of ellipse
            PointF origin_SP = points.get(0);
            basisPoints.add(new PointF(origin_SP.x, origin_SP.y));
            PointF origin_EP = points.get(pointCnt - 1);
            basisPoints.add(new PointF(origin_EP.x, origin_EP.y));

            basisPoints = rotatePoints(basisPoints, rotation, center);

            if (basisPoints != null) {
                // get start point and end point.
                startPoint = basisPoints.get(0);
                endPoint = basisPoints.get(1);
            }
        }

        // measure arc-range of opened ellipse
        float angle = measureArc(points);

        // set completeness of ellipse
        clockwise = (angle > 0);
        // A negative sweep means anti-clockwise: a sweep of -270 gives clockwise false and
        // completeness 0.75, and a sweep of 360 gives completeness 1.
        completeness = Math.abs(angle / 360);

        // set the error result of ellipse-fit.
        error = measureError(points) / (float)points.size();

        if (angle < 0) {
            Log.i("EllipseInfo", "Ellipse Error: " + error + ", Completness: " + completeness
                    + ", Range(Anti-clockwise): " + -angle);
        } else {
            Log.i("EllipseInfo", "Ellipse[RANSAC] Error: " + error + ", Completness: " + completeness
                    + ", Range(Clockwise): " + angle);
        }

        return true;
    }

    /**
     * Gets bounds of EllipseFit
     * 
     * @return the RectF
     */
    public RectF getBounds() {
        // The box is axis-aligned from the radii alone and ignores rotation; it needs a successful
        // update first, because center is null before that.
        RectF bound = new RectF();
        bound.left = center.x - radiusX;
        bound.right = center.x + radiusX;
        bound.top = center.y - radiusY;
        bound.bottom = center.y + radiusY;
        return bound;
    }

    /**
     * Gets center of ellipse
     * 
     * @return the PointF
     */
    public PointF getCenter() {
        return center;
    }

    /**
     * Gets start point.
     * 
     * @return the PointF
     */
    public PointF getStartPoint() {
        return startPoint;
    }

    /**
     * Gets end point.
     * 
     * @return the PointF
     */
    public PointF getEndPoint() {
        return endPoint;
    }

    /**
     * Gets rotation of ellipse
     * 
     * @return the rotation
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * Gets fitting error
     * 
     * @return the error
     */
    public float getError() {
        return error;
    }

    /**
     * Gets completeness of ellipse
     * 
     * @return the completeness
     */
    public float getCompleteness() {
        return completeness;
    }

    /**
     * Is clockwise.
     * 
     * @return true if points are determined as clock-wise
     */
    public boolean isClockwise() {
        return clockwise;
    }

    /**
     * Is open
     * 
     * @return true if ellipse is opened
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * Measure arc-range of opened ellipse
     * 
     * @param points
       *            the points used in ellipse-fit
     * @return the arc value
     */
    public float measureArc(ArrayList<PointF> points) {

        if (points == null) {
            return 0;
        }

        int count = points.size();
        // With fewer than five points the sweep is 0, so update then reports clockwise false and
        // completeness 0.
        if (count < 5) {
            return 0;
        }

        float arcRange = 0;

        // define an arc by 5 points
        PointF p1 = points.get(0);
        // The five samples sit at the quarter marks; with 9 points the indices are 0, 2, 4, 6 and
        // 8.
        PointF p2 = points.get(count / 4);
        PointF p3 = points.get(count / 2);
        PointF p4 = points.get(3 * count / 4);
        PointF p5 = points.get(count - 1);

        // measure an arc-range by summing four arc formed by the 5 points. so
        // it can be measured correctly beyond 180 degree.
        arcRange += GeometryUtils.sweepAngle(p1, center, p2);
        arcRange += GeometryUtils.sweepAngle(p2, center, p3);
        arcRange += GeometryUtils.sweepAngle(p3, center, p4);
        arcRange += GeometryUtils.sweepAngle(p4, center, p5);

        return arcRange;
    }

    /**
     * Measure error.
     * 
     * @param points
       *            the points used in ellipse-fit
     * @return the error value
     */
    public float measureError(ArrayList<PointF> points) {
        return computeErrorForRotation(points, rotation, center, radiusX, radiusY);
    }

    /**
     * Compute error for rotation.
     * 
     * @param points
       *            the points used in ellipse-fit
     * @param theta
       *            the rotation in degrees
     * @param meanXY
       *            the mean point
     * @param A
       *            Radius a of ellipse
     * @param B
       *            Radius b of ellipse
     * @return the error value
     */
    private static float computeErrorForRotation(ArrayList<PointF> points, float theta,
            PointF meanXY, float A, float B) {
        /*
         * Apply rotation matrix to data points, to reverse the 'theta' of the
         * ellipse
         */

        // undo rotation in data points
        ArrayList<PointF> undoPoints;
        // The points are rotated by theta about meanXY, and the residual then measures radius A
        // along x and radius B along y of the rotated points.
        undoPoints = rotatePoints(points, theta, meanXY);

        if (undoPoints == null) {
            // Null comes back only for an empty list, and the largest float then stands as the
            // error.
            return Float.MAX_VALUE;
        }

        return sumResidual(undoPoints, A, B, meanXY);
    }

    /**
     * sum residual between ellipse and given points
     * 
     * @param points
       *            the points used in ellipse-fit
     * @param A
       *            Radius a of ellipse
     * @param B
       *            Radius b of ellipse
     * @param meanXY
       *            the mean point
     * @return the float
     */
    private static float sumResidual(ArrayList<PointF> points, float A, float B, PointF meanXY) {
        int len = points.size();

        // An empty list scores the largest float, so it can never look like a good fit.
        if (len == 0) {
            return Float.MAX_VALUE;
        } else {
            float value = 0;

            // Compute B^2 X^2 + A^2 Y^2 - A^2 B^2, normalized by A^2 B^2
            for (int i = 0; i < len; i++) {
                PointF p = points.get(i);
                // Each term equals the absolute value of x squared over A squared plus y squared
                // over B squared minus 1, with x and y taken from meanXY; with A 2 and B 1, the
                // point (2,0) adds 0 and (0,2) adds 3.
                float xTerm = B * B * (p.x - meanXY.x) * (p.x - meanXY.x);
                float yTerm = (p.y - meanXY.y) * (A * A * (p.y - meanXY.y));
                float v = yTerm + xTerm - A * A * B * B;
                value += Math.abs(v / (A * A * B * B));
            }
            return value;
        }

    }

    /**
     * Consecutive values are paired as x and y; an odd trailing value is dropped, and an empty
     * array gives null rather than an empty list.
     */
    private static ArrayList<PointF> pointsFromArray(float[] array) {

        ArrayList<PointF> newPoints = new ArrayList<PointF>();

        int cnt = array.length;
        if (cnt == 0) {
            return null;
        }

        for (int i = 0; i < cnt - 1; i += 2) {
            float x = array[i];
            float y = array[i + 1];
            newPoints.add(new PointF(x, y));
        }

        return newPoints;
    }

    /**
     * Rotate Points
     * 
     * @param points
       *          the points used in ellipse-fit
     * @param theta
       *          the rotation in degrees
     * @param meanXY
       *          the mean point
     * @return ArrayList of Points which is replaced by rotated points.
     */
    public static ArrayList<PointF> rotatePoints(ArrayList<PointF> points, float theta,
            PointF meanXY) {

        int len = points.size();
        // An empty list gives null, and a null list throws at the size call above.
        if (len == 0) {
            return null;
        }
        float[] pntArray = new float[len * 2];
        int pt = 0;
        for (int i = 0; i < len; i++) {
            pntArray[pt++] = points.get(i).x;
            pntArray[pt++] = points.get(i).y;
        }

        float[] rotateArray = new float[len * 2];

        Matrix rotationMatrix = new Matrix();
        // The Matrix angle is in degrees about the given pivot; the input list is only read, and
        // new PointF objects are returned.
        rotationMatrix.setRotate(theta, meanXY.x, meanXY.y);
        rotationMatrix.mapPoints(rotateArray, pntArray);

        return pointsFromArray(rotateArray);

    }
}
