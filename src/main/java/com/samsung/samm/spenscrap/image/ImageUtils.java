/*
 * Static helpers that turn a content Uri into a file path and decode an image file at a reduced
 * size. decodeSampledBitmap drives the decode path: decodeBounds reads only the dimensions,
 * getExifRotation reads the JPEG orientation, calculateInSampleSize picks an integer downscale
 * factor, and rotateBitmap turns the decoded result upright. The class holds no state, so its
 * methods can be called in any order.
 */
package com.samsung.samm.spenscrap.image;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class ImageUtils {

    /**
     * Returns a path from Uri
     * 
     * @param context
     *            Context
     * @param uri
     *            content://
     * @return
     *          file path, empty if none was found, or null if not 4.x version
     */
    public static String getImagePath(Context context, Uri uri) {
        String imagePath = null;
        // Only a release string whose first character is '4' goes through the MediaStore query;
        // any other release, or an empty one, leaves the result null.
        String android_version = android.os.Build.VERSION.RELEASE;

        if (null != android_version && android_version.length() > 0) {
            char b = 0;
            b = android_version.charAt(0);
            if (b == '4') { // for 4.x version
                String[] proj = {MediaStore.Images.Media.DATA};
                // loadInBackground runs the query synchronously on the calling thread, so this
                // method blocks until the provider answers.
                CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
                Cursor cursor = loader.loadInBackground();
                if (null != cursor) {
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the returned
                        // cursor has no DATA column; the cursor is closed either way.
                        int column_index_data = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        // An empty cursor gives an empty string rather than null, and the fallback
                        // below treats both alike.
                        if (cursor.getCount() > 0) {
                            imagePath = cursor.getString(column_index_data);
                        }
                        else {
                            imagePath = "";
                        }
                    } finally {
                        cursor.close();
                    }
                }
                else {
                    imagePath = "";
                }
                // When the provider gives no path, a file Uri still yields its own path, while a
                // content Uri with no row ends as an empty string.
                if (imagePath == null || imagePath.isEmpty()) {
                    if (uri.getScheme().compareTo("file") == 0) {
                        imagePath = uri.getPath();
                    }
                }
            }
        }
        // else is not 4.x version
        return imagePath;
    }

    /**
     * Returns a bitmap which has sampled from a path
     * 
     * @param path
     *            file path
     * @param width
     *            bitmap's width
     * @param height
     *            bitmap's height
     * @return
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height, boolean isAutoRotation) {
        Bitmap bitmap = null;

        // The first pass reads only the header into outWidth and outHeight; the same Options
        // object is then reused for the real decode.
        BitmapFactory.Options imgBmpOptions = decodeBounds(path);
        if (null != imgBmpOptions) {
            int rotate = 0;
            if (isAutoRotation) {
                rotate = getExifRotation(path);
            }
            int sampleSize = 1;
            // For a quarter turn the stored width and height are swapped before sizing, so the
            // requested box is matched by the image as it will look after rotation; a stored
            // 3000x4000 image with rotation 90 is sized as 4000x3000.
            if (rotate == 90 || rotate == 270) {
                sampleSize = calculateInSampleSize(imgBmpOptions.outHeight, imgBmpOptions.outWidth,
                        width, height);
            } else {
                sampleSize = calculateInSampleSize(imgBmpOptions.outWidth, imgBmpOptions.outHeight,
                        width, height);
            }
            // inJustDecodeBounds must be cleared here, or decodeFile would again return no pixels.
            imgBmpOptions.inJustDecodeBounds = false;
            imgBmpOptions.inSampleSize = sampleSize;
            imgBmpOptions.inDither = false;
            imgBmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            imgBmpOptions.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(path, imgBmpOptions);
            // Any non-zero rotation is applied; rotateBitmap recycles the unrotated bitmap when it
            // makes a new one.
            if (isAutoRotation
                    && rotate != 0) {
                bitmap = rotateBitmap(bitmap, rotate);
            }
        }
        return bitmap;
    }

    public static BitmapFactory.Options decodeBounds(String pathName) {
        // The returned Options carries outWidth, outHeight and outMimeType; decodeFile returns no
        // bitmap in this mode.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        return opts;
    }

    public static int calculateInSampleSize(int srcWidth, int srcHeight, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;

        // When both sides already fit, the factor stays 1 and the image is decoded at full size.
        if (srcWidth > reqWidth || srcHeight > reqHeight) {
            // a side that already fits does not take part in the scale
            final float widthScale = srcWidth > reqWidth ? (float)srcWidth / (float)reqWidth : 0.0f;
            final float heightScale = srcHeight > reqHeight ? (float)srcHeight / (float)reqHeight : 0.0f;

            // The larger ratio is truncated, not rounded, so the sampled image can still exceed
            // the request: 4000x3000 into 1000x1000 gives scales 4.0 and 3.0 and a factor of 4,
            // while 1500x800 gives 1.5 and 0 and a factor of 1.
            inSampleSize = (int)(widthScale >= heightScale ? widthScale : heightScale);
        }
        return inSampleSize;
    }

    /**
     * Returns Orientation Tag value in jpg files.
     * 
     * @param pathName
     *            image path
     * @return
     *          Angle value of rotation
     */
    public static int getExifRotation(String pathName) {
        int rotation = 0;

        try {
            // Get USER orientation value
            ExifInterface exif = new ExifInterface(pathName);
            if (null == exif) {
                return rotation;
            }
            // A missing tag reads as -1 and keeps rotation 0, as do the flip and transpose
            // orientations, which fall to the default case.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
                }
            }
        } catch (IOException e) {
            // A file that cannot be read returns 0 after printing the trace, so decoding goes on
            // unrotated.
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns rotated bitmap by degree
     * 
     * @param source
     *            bitmap to rotate
     * @param degree
     *            rotation degrees clock-wise
     * @return
     *          the rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap source, int degree) {
        // Zero degrees or a null source returns the input as is, with no new bitmap made.
        if (degree == 0 || null == source) {
            return source;
        }

        Bitmap rotatedBitmap = null;
        try {
            Matrix matrix = new Matrix();

            // The turn is about the bitmap centre, and createBitmap sizes the result to hold the
            // rotated bounds, so turning a 400x300 bitmap by 90 gives 300x400.
            matrix.setRotate(degree, (float)source.getWidth() / 2,
                    (float)source.getHeight() / 2);

            rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(),
                    matrix, true);

            // createBitmap can hand back the same object; only a distinct result frees the source,
            // after which any other reference to the source must not be drawn.
            if (!source.equals(rotatedBitmap)) {
                source.recycle();
                source = rotatedBitmap;
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the source is returned unrotated and is not recycled.
            e.printStackTrace();
        }

        return source;
    }
}
