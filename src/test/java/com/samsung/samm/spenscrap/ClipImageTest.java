/*
 * Exercises path cropping and the sampled, EXIF-aware decoder under native graphics. The crop test
 * cuts a circle out of a solid red square and checks the inside, the outside and the soft edge.
 * The decode test writes PNG and JPEG files and tags the JPEGs with orientations. It then checks
 * the decoded size, the reported rotation and where the pixels end up after turning.
 */
package com.samsung.samm.spenscrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.media.ExifInterface;

import com.samsung.samm.spenscrap.image.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageTest {

	/**
	 * Compresses at quality 90 into a new temporary file; each test deletes its files when it is
	 * done.
	 */
	static File write(Bitmap b, Bitmap.CompressFormat format, String suffix) throws Exception {
		File f = File.createTempFile("img", suffix);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(format, 90, out);
		}
		return f;
	}

	static Bitmap filled(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void cropsAlongThePath() {
		Bitmap src = filled(100, 100, Color.RED);
		Path circle = new Path();
		circle.addCircle(50, 50, 30, Path.Direction.CW);
		// The result keeps the source size rather than the circle's bounds, and the source must
		// not be recycled by the call.
		Bitmap out = ClipImageLibrary.cropImagePath(src, circle, null, true);
		assertEquals(100, out.getWidth());
		assertEquals(100, out.getHeight());
		assertEquals(Color.RED, out.getPixel(50, 50));
		// Pixel (2,2) lies outside the circle, so it must be fully transparent.
		assertEquals(0, Color.alpha(out.getPixel(2, 2)));
		assertFalse(src.isRecycled());
		boolean partial = false;
		// The circle's left edge crosses y=50 at x=20, so scanning x from 15 to 24 must meet at
		// least one pixel with partial alpha.
		for (int x = 15; x < 25; x++) {
			int a = Color.alpha(out.getPixel(x, 50));
			partial |= a > 0 && a < 255;
		}
		assertTrue("anti-aliased edge", partial);
	}

	@Test
	public void decodesSampledAndRotatedByExif() throws Exception {
		File png = write(filled(400, 300, Color.RED), Bitmap.CompressFormat.PNG, ".png");
		// Fitting 400x300 into 100x100 keeps the 4:3 ratio and gives 100x75.
		Bitmap b = ImageUtils.decodeSampledBitmap(png.getPath(), 100, 100, true);
		assertEquals(100, b.getWidth());
		assertEquals(75, b.getHeight());
		assertEquals(Color.RED, b.getPixel(50, 30));

		File jpg = write(filled(400, 300, Color.BLUE), Bitmap.CompressFormat.JPEG, ".jpg");
		ExifInterface exif = new ExifInterface(jpg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		assertEquals(90, ImageUtils.getExifRotation(jpg.getPath()));
		// After the quarter turn the decoded image is 75x100, with its sides swapped.
		Bitmap r = ImageUtils.decodeSampledBitmap(jpg.getPath(), 100, 100, true);
		assertEquals(75, r.getWidth());
		assertEquals(100, r.getHeight());
		// A PNG without an orientation tag reports no rotation.
		assertEquals(0, ImageUtils.getExifRotation(png.getPath()));

		Bitmap halves = filled(40, 40, Color.RED);
		// A default Paint fills opaque black, so the lower half becomes black while the upper half
		// stays red.
		new android.graphics.Canvas(halves).drawRect(0, 20, 40, 40, new android.graphics.Paint());
		File turned = write(halves, Bitmap.CompressFormat.JPEG, ".jpg");
		exif = new ExifInterface(turned.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
		exif.saveAttributes();
		// A half turn flips the picture vertically, so black must now be at the top and red at the
		// bottom; the loose thresholds allow for JPEG error.
		Bitmap upright = ImageUtils.decodeSampledBitmap(turned.getPath(), 100, 100, true);
		assertTrue("black on top", Color.red(upright.getPixel(20, 5)) < 64);
		assertTrue("red below", Color.red(upright.getPixel(20, 35)) > 192);
		turned.delete();
		// When the source already equals the requested size, no subsampling is needed.
		assertEquals(1, ImageUtils.calculateInSampleSize(1500, 800, 1500, 800));
		png.delete();
		jpg.delete();
	}
}
