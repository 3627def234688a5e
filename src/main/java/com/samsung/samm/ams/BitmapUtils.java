/*
 * Static helpers that write bitmaps to files and load image files at a bounded size with EXIF
 * rotation applied. Loading first decodes only the bounds and reads the EXIF angle. It then
 * computes an integer sample size against the limits using the upright dimensions, decodes with
 * that sample size, and rotates the pixels. Failures come back as null or false, with printed
 * stack traces, rather than as exceptions. rotateBitmap recycles its input when it creates a new
 * bitmap.
 */
package com.samsung.samm.ams;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    
    /**
     * Replaces any file at path with a PNG. Returns true only when the file was freshly created,
     * compression succeeded, and the stream flushed and closed. If an existing file cannot be
     * deleted, the method returns false without writing.
     */
    public static boolean saveAsPng(final String path, final Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        
        final File target = new File(path);
        if(target.exists()) {
            if(!target.delete()) {
                return false;
            }
        }
        
        boolean res2 = false;
        try {
            res2 = target.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The stream is opened even when createNewFile returned false, but res2 still makes the
        // method return false.
        FileOutputStream fos = null;
        boolean res3 = false;
        try {
            fos = new FileOutputStream(target);
            res3 = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean res4 = false;
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
                res4 = true;
            } catch (IOException e) {
                e.printStackTrace();
                res4 = false;
            } finally {
                // This covers the case where flush threw before close ran. After a normal close,
                // it closes the stream a second time.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(res2 && res3 && res4) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Follows the same sequence as saveAsPng with JPEG output. A photoQuality outside 0 to 100 is
     * rejected, and values below 10 are raised to 10, so 5 is written at quality 10 and 80 stays
     * 80.
     */
    public static boolean saveAsJpeg(final String path, final Bitmap bitmap, final int photoQuality) {
        if (path == null || bitmap == null || photoQuality < 0 || photoQuality > 100) {
            return false;
        }
        
        final File target = new File(path);
        if(target.exists()) {
            if(!target.delete()) {
                return false;
            }
        }
                
        int quality = photoQuality;
        if (quality < 10) {
            quality = 10;
        } else if (quality > 100) {
            quality = 100;
        }
        
        boolean res2 = false;
        try {
            res2 = target.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        FileOutputStream fos = null;
        boolean res3 = false;
        try {
            fos = new FileOutputStream(target);
            res3 = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean res4 = false;
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
                res4 = true;
            } catch (IOException e) {
                e.printStackTrace();
                res4 = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(res2 && res3 && res4) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Decodes only the header. outMimeType is filled in only when BitmapFactory recognizes the
     * data, so a missing or unreadable file returns false without allocating pixels.
     */
    public static boolean isValidImage(final String imageFilePath)
    {
        if (imageFilePath == null) {
            return false;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imageFilePath, opt);

        return opt.outMimeType != null;
    }

    /**
     * When isResizing is set, a 90 or 270 degree rotation swaps width and height before sizing, so
     * the limits apply to the upright image. A 3000x4000 file rotated 90 with limits 1000x2000 is
     * measured as 4000x3000, which gives ratios 4.0 and 1.5 and a sample size of 4. Without
     * isResizing, no rotation is read or applied.
     */
    public static Bitmap loadScaledBitmap(final String imagePath, final int limitedWidth, final int limitedHeight, boolean isResizing) {
        BitmapFactory.Options btOpts = decodeBounds(imagePath);
        if (btOpts == null) {
            return null;
        }

        int rotation = 0;
        if (isResizing) {
            rotation = BitmapUtils.getExifRotation(imagePath);
        }

        int inSampleSize = 1;
        if (rotation == 90 ||  rotation == 270) {
            inSampleSize = BitmapUtils.calculateSampleSize(btOpts.outHeight, btOpts.outWidth, limitedWidth, limitedHeight);
        } else {
            inSampleSize = BitmapUtils.calculateSampleSize(btOpts.outWidth, btOpts.outHeight, limitedWidth, limitedHeight);
        }

        // The bounds options are reused for the real decode, so inJustDecodeBounds must be
        // cleared; otherwise decodeFile would again return no pixels.
        btOpts.inJustDecodeBounds = false;
        btOpts.inSampleSize = inSampleSize;
        btOpts.inDither = false;
        btOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        btOpts.inPurgeable = true;

        Bitmap bt = BitmapFactory.decodeFile(imagePath, btOpts);
        if (isResizing) {
            // This may recycle bt and return a new bitmap, or return bt unchanged when the
            // rotation is 0 or memory runs out.
            bt = BitmapUtils.rotateBitmap(bt, rotation);
        }
        return bt;
    }

    /**
     * Decodes with the caller's options; with isResizing the result is also rotated by the EXIF
     * angle. A null decode passes through rotateBitmap unchanged.
     */
    public static Bitmap loadBitmap(final String imagePath, final BitmapFactory.Options opt, boolean isResizing) {
        Bitmap bt = null;
        if (!isResizing) {
            bt = BitmapFactory.decodeFile(imagePath, opt);
        } else {
            bt = BitmapFactory.decodeFile(imagePath, opt);
            int rotation = BitmapUtils.getExifRotation(imagePath);
            bt = BitmapUtils.rotateBitmap(bt, rotation);
        }

        return bt;
    }

    /**
     * The options object is always returned, even when the file could not be read, so a null check
     * on the result never triggers.
     */
    public static BitmapFactory.Options decodeBounds(final String imagePath) {
        BitmapFactory.Options btOpts = new BitmapFactory.Options();
        btOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, btOpts);
        return btOpts;
    }

    /**
     * Works like decodeBounds, except that with isResizing a 90 or 270 degree rotation swaps
     * outWidth and outHeight, so callers see the upright size.
     */
    public static BitmapFactory.Options loadOptions(final String imagePath, boolean isResizing) {
        BitmapFactory.Options btOpts = new BitmapFactory.Options();
        btOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, btOpts);
        if (isResizing) {
            int rotation = BitmapUtils.getExifRotation(imagePath);
            if (rotation == 90 ||  rotation == 270) {
                int tmp = btOpts.outWidth;
                btOpts.outWidth = btOpts.outHeight;
                btOpts.outHeight = tmp;
            }
        }

        return btOpts;
    }
    /**
     * Returns 1 when the image fits both limits. Otherwise it returns the larger overflow ratio
     * truncated to an int, and a side that fits contributes 0. 4000x3000 into 1000x1000 gives
     * ratios 4.0 and 3.0, so the result is 4. Because of truncation, a width of 1500 against a
     * limit of 1000 gives 1, and the decoded image can still exceed the limit.
     */
    public static int calculateSampleSize(final int imgWidth, final int imgHeight, final int limitedWidth, final int limitedHeight) {
        int inSampleSize = 1;
        if (imgWidth <= limitedWidth && imgHeight <= limitedHeight) {
            inSampleSize = 1;
        } else {

            float widthSize = 0.0f, heightSize = 0.0f;

            if (imgWidth > limitedWidth) {
                widthSize = (float) imgWidth / limitedWidth;
            }

            if (imgHeight > limitedHeight) {
                heightSize = (float) imgHeight / limitedHeight;
            }

            inSampleSize = (int) (widthSize < heightSize ? heightSize : widthSize);
        }

        return inSampleSize;
    }

    /**
     * Fits the image inside the limits using the smaller scale factor, which keeps the aspect
     * ratio. 2000x1000 into 1000x1000 gives factors 0.5 and 1.0, so the result is 1000x500. An
     * image already within the limits is returned as the same object, and the input is never
     * recycled here.
     */
    public static Bitmap scaleBitmap(final Bitmap img, final int limitedWidth, final int limitedHeight) {
        if (img == null) {
            return null;
        }

        int originWidth = img.getWidth();
        int originHeight = img.getHeight();

        if (originWidth < 0 || originHeight < 0) {
            return null;
        }

        if (originWidth > limitedWidth || originHeight > limitedHeight) {
            float xRate = (float) limitedWidth / (float) originWidth;
            float yRate = (float) limitedHeight / (float) originHeight;

            int width = 0;
            int height = 0;
            if (xRate <= yRate) {
                width = limitedWidth;
                height = (int)(originHeight * xRate);
            } else {
                height = limitedHeight;
                width = (int)(originWidth * yRate);
            }

            return Bitmap.createScaledBitmap(img, width, height, true);
        }

        return img;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. A missing tag, a mirrored
     * orientation, or an IOException all give 0.
     */
    public static int getExifRotation(final String imgPath) {
        int orientation = 0;

        try {
            ExifInterface exif = new ExifInterface(imgPath);
            if (exif == null) {
                return orientation;
            }

            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return orientation;
    }

    /**
     * Rotates about the centre with filtering. When a different bitmap results, the original is
     * recycled and must not be used again. With zero degrees, a null bitmap, or an
     * OutOfMemoryError, the input is returned unchanged.
     */
    public static Bitmap rotateBitmap(final Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (!b.equals(b2)) {
                    b.recycle();
                    return b2;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return b;
    }
}
