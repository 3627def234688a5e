/*
 * Checks the bitmap helpers on real files and in memory, with native graphics so pixels are
 * actually drawn and compressed. The first test writes a PNG and a JPEG into a temporary folder
 * and probes them. It then tags the JPEG with an EXIF orientation and checks that bounds and
 * scaled loads come back with width and height swapped. The second test checks sample-size,
 * scaling and rotation arithmetic without touching files.
 */
package com.samsung.samm.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
	/**
	 * Gives each test a fresh folder that JUnit removes afterwards, so files never carry over
	 * between runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Solid blue so that a decoded pixel can be compared with an exact colour.
	 */
	static Bitmap filled(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		return b;
	}

	@Test
	public void savesProbesAndLoadsRotatedWithinBounds() throws Exception {
		String png = folder.getRoot() + "/a.png";
		String jpg = folder.getRoot() + "/a.jpg";
		assertTrue(BitmapUtils.saveAsPng(png, filled(400, 300)));
		assertTrue(BitmapUtils.isValidImage(png));
		assertFalse(BitmapUtils.isValidImage(folder.getRoot() + "/none.png"));
		assertFalse(BitmapUtils.isValidImage(null));
		// A quality of 101 is outside the accepted range and must be refused, while 5 is low but
		// valid.
		assertFalse(BitmapUtils.saveAsJpeg(jpg, filled(4, 4), 101));
		assertTrue(BitmapUtils.saveAsJpeg(jpg, filled(400, 300), 5));
		assertEquals(400, BitmapUtils.decodeBounds(png).outWidth);

		ExifInterface exif = new ExifInterface(jpg);
		// The next assertion expects getExifRotation to report 90 for this tag value.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		assertEquals(90, BitmapUtils.getExifRotation(jpg));
		// With rotation applied, the 400x300 bounds are reported as 300 wide.
		assertEquals(300, BitmapUtils.loadOptions(jpg, true).outWidth);
		// The rotated image is 300x400, so 150x200 is exactly half of each side.
		Bitmap loaded = BitmapUtils.loadScaledBitmap(jpg, 150, 200, true);
		assertEquals(150, loaded.getWidth());
		assertEquals(200, loaded.getHeight());
		// The PNG has no orientation tag, so it loads unrotated and its pixels stay blue.
		Bitmap plain = BitmapUtils.loadBitmap(png, null, true);
		assertEquals(Color.BLUE, plain.getPixel(10, 10));
	}

	@Test
	public void sizeMaths() {
		// A factor of 4 brings 4000x3000 down to 1000x750, and the test expects exactly that
		// factor.
		assertEquals(4, BitmapUtils.calculateSampleSize(4000, 3000, 1000, 1000));
		// A factor of 2 would cut the 100-pixel height to 50, and the expected answer is 1.
		assertEquals(1, BitmapUtils.calculateSampleSize(1500, 100, 1000, 1000));
		Bitmap big = filled(200, 100);
		// Scaling keeps the 2:1 aspect, so the 100x100 limit gives 100x50.
		Bitmap scaled = BitmapUtils.scaleBitmap(big, 100, 100);
		assertEquals(100, scaled.getWidth());
		assertEquals(50, scaled.getHeight());
		Bitmap small = filled(50, 20);
		// An image that already fits inside the limit comes back as the same instance.
		assertSame(small, BitmapUtils.scaleBitmap(small, 100, 100));
		// A 90-degree turn swaps the sides, so the 50x20 image becomes 20 wide.
		assertEquals(20, BitmapUtils.rotateBitmap(small, 90).getWidth());
	}
}
