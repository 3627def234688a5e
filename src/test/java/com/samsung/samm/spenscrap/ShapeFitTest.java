/*
 * Checks the ellipse fitters, the five-point conic solver and the quadratic Bezier helpers against
 * inputs whose answers are known exactly. Most cases use one sampled ellipse centred at (200,200),
 * with radii 100 and 50 and rotated 30 degrees. They compare centre, rotation, error and
 * completeness within small tolerances. Degenerate inputs such as an empty list, two distinct
 * points or collinear points must give null.
 */
package com.samsung.samm.spenscrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.samm.spenscrap.bezier.BezierUtils;
import com.samsung.samm.spenscrap.ellipse.EllipseModel;
import com.samsung.samm.spenscrap.ellipse.EllipseRansac;
import com.samsung.samm.spenscrap.ellipse.RansacOptions;
import com.samsung.samm.spenscrap.fit.EllipseFit;
import com.samsung.samm.spenscrap.fit.EllipseFitter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeFitTest {

	/** 100 points of an ellipse with radii 100 and 50, rotated 30 degrees, centred at (200,200). */
	static ArrayList<PointF> rotatedEllipse() {
		// The points go once round the ellipse at equal parameter steps, so the first point is not
		// repeated at the end.
		ArrayList<PointF> pts = new ArrayList<PointF>();
		double r = Math.toRadians(30);
		for (int i = 0; i < 100; i++) {
			double t = 2 * Math.PI * i / 100;
			double x = 100 * Math.cos(t), y = 50 * Math.sin(t);
			pts.add(new PointF((float) (200 + x * Math.cos(r) - y * Math.sin(r)),
					(float) (200 + x * Math.sin(r) + y * Math.cos(r))));
		}
		return pts;
	}

	@Test
	public void fitsFromTheFarthestPair() {
		// For this 30-degree input the fitter is expected to report a rotation of 150 degrees,
		// within one degree.
		EllipseFit fit = EllipseFitter.fitFromPoints(rotatedEllipse(), true);
		assertEquals(200, fit.getCenter().x, 1);
		assertEquals(200, fit.getCenter().y, 1);
		assertEquals(150, fit.getRotation(), 1);
		assertTrue(fit.getError() < 0.05f);
		assertTrue(fit.getCompleteness() > 0.95f);
		// An empty point list yields no fit rather than an exception.
		assertNull(EllipseFitter.fitFromPoints(new ArrayList<PointF>(), true));
	}

	@Test
	public void fitsByRansac() {
		EllipseFit fit = EllipseFitter.fitRansac(rotatedEllipse(), new RansacOptions(), true);
		assertNotNull(fit);
		assertEquals(200, fit.getCenter().x, 1);
		assertEquals(200, fit.getCenter().y, 1);
		assertTrue(fit.getError() < 0.05f);

		ArrayList<PointF> twoPoints = new ArrayList<PointF>();
		// There are only two distinct points, (0,0) and (3,0), each repeated five times. No
		// ellipse passes through them, so RANSAC must give up and return null.
		for (int i = 0; i < 10; i++) twoPoints.add(new PointF(i % 2 * 3, 0));
		assertNull(EllipseFitter.fitRansac(twoPoints, new RansacOptions(), true));
	}

	@Test
	public void exactConicThroughFivePoints() {
		ArrayList<PointF> pts = new ArrayList<PointF>();
		// All five points satisfy x*x + y*y = 25, so the exact conic is the circle of radius 5
		// about the origin.
		pts.add(new PointF(5, 0)); pts.add(new PointF(0, 5)); pts.add(new PointF(-5, 0));
		pts.add(new PointF(3, 4)); pts.add(new PointF(4, -3));
		EllipseModel m = (EllipseModel) new EllipseRansac().fitEllipse(pts);
		assertEquals(0, m.centerX, 1e-6);
		assertEquals(0, m.centerY, 1e-6);
		assertEquals(5, m.semiAxisA, 1e-6);
		assertEquals(5, m.semiAxisB, 1e-6);

		ArrayList<PointF> collinear = new ArrayList<PointF>();
		// Five points on the line y = 2x make the conic degenerate, and the solver returns null.
		for (int i = 0; i < 5; i++) collinear.add(new PointF(i, 2 * i));
		assertNull(new EllipseRansac().fitEllipse(collinear));
	}

	@Test
	public void fitsTheBoundingBox() {
		// Fitting to the bounding box gives an axis-aligned ellipse, so the rotation is exactly 0
		// and the centre is the centre of the box.
		EllipseFit fit = EllipseFitter.fitToBounds(rotatedEllipse());
		RectF b = fit.getBounds();
		assertEquals(b.centerX(), fit.getCenter().x, 1);
		assertEquals(0, fit.getRotation(), 0);
	}

	@Test
	public void bezierControlPointAndCentreStatistics() {
		// On a quadratic, the point at t = 0.5 is a quarter of each end plus half the control
		// point. The control point is therefore twice (5,5) minus the ends' average (5,0), which
		// gives (5,10).
		PointF c = BezierUtils.computeControlPoint(new PointF(0, 0), new PointF(10, 0), new PointF(5, 5), 1);
		assertEquals(5, c.x, 1e-4);
		assertEquals(10, c.y, 1e-4);
		// The point (0.5,0) lies on the chord between the two ends, and the test expects no
		// control point.
		assertNull(BezierUtils.computeControlPoint(new PointF(0, 0), new PointF(10, 0), new PointF(0.5f, 0), 1));

		// head, the point at t = 0.5 and tail of the quadratic over control (50,100)
		ArrayList<PointF> pts = new ArrayList<PointF>();
		pts.add(new PointF(0, 0));
		pts.add(new PointF(50, 50));
		pts.add(new PointF(100, 0));
		// The same formula gives (50,100) from these three points. All three lie on one curve
		// exactly, so the deviation is 0.
		BezierUtils.CenterStats stats = BezierUtils.computeCenterStats(pts, 0, 2, 0);
		assertEquals(50, stats.getCenter().x, 1e-3);
		assertEquals(100, stats.getCenter().y, 1e-3);
		assertEquals(0, stats.getDeviation(), 1e-3);
		// Passing 1 instead of 2 as the third argument makes the call return null.
		assertNull(BezierUtils.computeCenterStats(pts, 0, 1, 0));
	}
}
