/*
 * Feeds synthetic pen strokes into SmartClipLibrary point by point and checks the shape it
 * recognises and the clip paths it builds. Helpers draw a closed rectangle, ellipse, triangle, D
 * shape and drop, and most of them end with a short run back past the start. Assertions compare
 * path bounds with the drawn shape within a pixel tolerance. The force-generate switch is static
 * and outlives any single instance, so one test turns it off and every test turns it back on
 * afterwards.
 */
package com.samsung.samm.spenscrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartClipLibraryTest {

	@After
	public void restoreForce() {
		// The switch is static, so without this reset a test that failed while the switch was off
		// would change the results of later tests.
		SmartClipLibrary.setForceGenerateShape(true);
	}

	static void rectangle(SmartClipLibrary lib) {
		// Goes clockwise round 100..400 by 100..300 in steps of 5. The last loop then overlaps the
		// start by 30 pixels, like a hand-drawn closed stroke.
		for (int x = 100; x < 400; x += 5) lib.addPoint(x, 100);
		for (int y = 100; y < 300; y += 5) lib.addPoint(400, y);
		for (int x = 400; x > 100; x -= 5) lib.addPoint(x, 300);
		for (int y = 300; y > 100; y -= 5) lib.addPoint(100, y);
		for (int x = 100; x <= 130; x += 5) lib.addPoint(x, 100);
	}

	static void ellipse(SmartClipLibrary lib, float cx, float cy, float rx, float ry, int n) {
		// i runs up to n inclusive, so the last point repeats the first and the loop is closed.
		for (int i = 0; i <= n; i++) {
			double t = 2 * Math.PI * i / n;
			lib.addPoint((float) (cx + rx * Math.cos(t)), (float) (cy + ry * Math.sin(t)));
		}
	}

	static void line(SmartClipLibrary lib, float x0, float y0, float x1, float y1, int n) {
		// i stops below n, so the end point is left out and the next segment's first point
		// supplies it.
		for (int i = 0; i < n; i++) {
			lib.addPoint(x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
		}
	}

	static void triangle(SmartClipLibrary lib) {
		// The corners are (200,100), (350,350) and (50,350), and the last call retraces part of
		// the first side.
		line(lib, 200, 100, 350, 350, 60);
		line(lib, 350, 350, 50, 350, 60);
		line(lib, 50, 350, 200, 100, 60);
		line(lib, 200, 100, 215, 125, 6);
	}

	static void dShape(SmartClipLibrary lib) {
		line(lib, 200, 100, 200, 400, 60);
		// t runs from π/2 down to -π/2, an arc from (200,400) through (350,250) back to (200,100).
		// A straight side thus joins a half circle, and the stroke is expected to be recognised as
		// combined.
		for (int i = 0; i <= 60; i++) {
			double t = Math.PI / 2 - Math.PI * i / 60;
			lib.addPoint((float) (200 + 150 * Math.cos(t)), (float) (250 + 150 * Math.sin(t)));
		}
		line(lib, 200, 100, 200, 130, 6);
	}

	/** A drop: one sharp corner at (200,100), the rest a round bottom. */
	static void drop(SmartClipLibrary lib) {
		double a0 = Math.toRadians(-41.81), a1 = Math.toRadians(221.81);
		// The two straight sides meet at (200,100). Between their outer ends the arc sweeps
		// through 90 degrees, where y is largest, and forms the round bottom.
		line(lib, 200, 100, (float) (200 + 100 * Math.cos(a0)), (float) (250 + 100 * Math.sin(a0)), 25);
		for (int i = 0; i <= 60; i++) {
			double t = a0 + (a1 - a0) * i / 60;
			lib.addPoint((float) (200 + 100 * Math.cos(t)), (float) (250 + 100 * Math.sin(t)));
		}
		line(lib, (float) (200 + 100 * Math.cos(a1)), (float) (250 + 100 * Math.sin(a1)), 200, 100, 25);
		line(lib, 200, 100, 215, 125, 5);
	}

	static RectF bounds(Path p) {
		RectF r = new RectF();
		// Exact bounds follow the curves themselves rather than their control points.
		p.computeBounds(r, true);
		return r;
	}

	static void assertNear(RectF expected, RectF actual, float tol) {
		assertEquals(expected.left, actual.left, tol);
		assertEquals(expected.top, actual.top, tol);
		assertEquals(expected.right, actual.right, tol);
		assertEquals(expected.bottom, actual.bottom, tol);
	}

	@Test
	public void recognisesRectangleEllipsePolygonAndCombined() {
		SmartClipLibrary lib = new SmartClipLibrary();
		rectangle(lib);
		assertEquals(SmartClipLibrary.SMART_CLIP_SHAPE_RECT, lib.recognizeSmartClipShape());

		lib = new SmartClipLibrary();
		ellipse(lib, 300, 300, 150, 100, 90);
		assertEquals(SmartClipLibrary.SMART_CLIP_SHAPE_ELLIPSE, lib.recognizeSmartClipShape());

		lib = new SmartClipLibrary();
		triangle(lib);
		// Three straight sides must give the polygon code, not the rectangle code.
		assertEquals(SmartClipLibrary.SMART_CLIP_SHAPE_POLYGON, lib.recognizeSmartClipShape());

		lib = new SmartClipLibrary();
		dShape(lib);
		assertEquals(SmartClipLibrary.SMART_CLIP_SHAPE_COMBIND, lib.recognizeSmartClipShape());
	}

	@Test
	public void clipPathForEachShapeCodeFollowsTheStroke() {
		SmartClipLibrary lib = new SmartClipLibrary();
		rectangle(lib);
		// Each of the codes 0 to 5 must yield a path hugging the rectangle within 25 pixels, while
		// an unknown code gives null.
		for (int code = 0; code <= 5; code++) {
			Path p = lib.getSmartClipPath(code);
			assertNotNull("code " + code, p);
			assertNear(new RectF(100, 100, 400, 300), bounds(p), 25);
		}
		assertNull(lib.getSmartClipPath(99));

		// A library holding no points gives no clip info.
		SmartClipInfo info = new SmartClipLibrary().getSmartClipInfo(true);
		assertNull(info);
		lib = new SmartClipLibrary();
		ellipse(lib, 300, 300, 100, 100, 90);
		info = lib.getSmartClipInfo(true);
		assertEquals(SmartClipLibrary.SMART_CLIP_SHAPE_ELLIPSE, info.shape);
		assertNear(new RectF(200, 200, 400, 400), bounds(info.path), 20);
	}

	@Test
	public void sessionOutlineIsAClosedSmoothedPath() {
		// The clip session's settings: shape 0 with rounding off, circular and trimmed.
		SmartClipLibrary lib = new SmartClipLibrary();
		ellipse(lib, 300, 300, 100, 100, 90);
		SmartClipParameter p = lib.getCustomSmartClipParameter(0);
		// The getter hands back the same object on every call. Its fields are then changed and
		// written back for index 0, while index 99 is refused.
		assertSame(p, lib.getCustomSmartClipParameter(0));
		p.mbRounding = false;
		p.mbCircular = true;
		p.mbLinearShape = false;
		p.mbTrim = true;
		assertTrue(lib.setCustomSmartClipParameter(0, p));
		assertFalse(lib.setCustomSmartClipParameter(99, p));
		Path path = lib.getSmartClipPath(0);
		assertNear(new RectF(200, 200, 400, 400), bounds(path), 20);
	}

	@Test
	public void aSingleCornerIsKept() {
		SmartClipLibrary lib = new SmartClipLibrary();
		drop(lib);
		// The top of the enhanced outline must stay at the drop's corner, y=100, within 2 pixels,
		// rather than being rounded off.
		assertEquals(100, bounds(lib.getSmartClipPath(SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE)).top, 2);
	}

	@Test
	public void degenerateStrokesGiveNullOrFallback() {
		SmartClipLibrary lib = new SmartClipLibrary();
		line(lib, 100, 200, 400, 200, 50);
		// A straight line encloses nothing, so no ellipse path is built.
		assertNull(lib.getSmartClipPath(SmartClipLibrary.SMART_CLIP_SHAPE_ELLIPSE));

		lib = new SmartClipLibrary();
		for (int i = 0; i < 10; i++) lib.addPoint(i % 2 * 3, 0);
		// These ten points sit on only two positions. The call must return, and the test would
		// hang if it did not.
		lib.recognizeSmartClipShape(); // few distinct points: must end, not spin

		lib = new SmartClipLibrary();
		ellipse(lib, 300, 300, 100, 100, 90);
		// With forcing off, a circle does not yield a rectangle path. With forcing on, a rectangle
		// is built around the circle's bounds.
		SmartClipLibrary.setForceGenerateShape(false);
		assertNull(lib.getSmartClipPath(SmartClipLibrary.SMART_CLIP_SHAPE_RECT));
		SmartClipLibrary.setForceGenerateShape(true);
		assertNear(new RectF(200, 200, 400, 400), bounds(lib.getSmartClipPath(SmartClipLibrary.SMART_CLIP_SHAPE_RECT)), 20);
	}

	@Test
	public void simpleClipPathsUseTheBoundingBox() {
		SmartClipLibrary lib = new SmartClipLibrary();
		// With no points there is no bounding box, so the result is null.
		assertNull(lib.getSimpleClipPath(SmartClipLibrary.SIMPLE_CLIP_SHAPE_RECT));
		triangle(lib);
		// Simple clip shapes use the exact bounds of the points, hence the half-pixel tolerance.
		// The triangle's vertices span 50..350 by 100..350.
		assertNear(new RectF(50, 100, 350, 350), bounds(lib.getSimpleClipPath(SmartClipLibrary.SIMPLE_CLIP_SHAPE_RECT)), 0.5f);
		assertNear(new RectF(50, 100, 350, 350), bounds(lib.getSimpleClipPath(SmartClipLibrary.SIMPLE_CLIP_SHAPE_ELLIPSE)), 0.5f);
		// Shifting every point by (10,-1) moves the box by the same amount.
		lib.offsetPoints(10, -1);
		assertNear(new RectF(60, 99, 360, 349), bounds(lib.getSimpleClipPath(SmartClipLibrary.SIMPLE_CLIP_SHAPE_RECT)), 0.5f);
	}

	@Test
	public void pointsFileRoundTrips() throws Exception {
		SmartClipLibrary lib = new SmartClipLibrary();
		lib.addPoint(1, 2);
		lib.addPoint(3, 4);
		File f = File.createTempFile("points", ".dat");
		assertTrue(lib.savePointDataFile(f.getPath()));
		// Two points produce a 20-byte file.
		assertEquals(20, f.length());

		SmartClipLibrary back = new SmartClipLibrary();
		// A missing file is reported as false rather than thrown.
		assertFalse(back.loadPointDataFile(f.getPath() + ".missing"));
		assertTrue(back.loadPointDataFile(f.getPath()));
		// The loaded points (1,2) and (3,4) span exactly this box, so the tolerance is zero.
		assertNear(new RectF(1, 2, 3, 4), bounds(back.getSimpleClipPath(SmartClipLibrary.SIMPLE_CLIP_SHAPE_RECT)), 0);
		f.delete();
	}
}
