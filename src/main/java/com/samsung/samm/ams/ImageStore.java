/*
 * One image of an AMS file (background, foreground, clear, texture or thumbnail), kept as a PNG at
 * its own temporary path. Type 0 means no image and 4 a PNG image; a disabled store skips its
 * image when reading and writes none.
 */
package com.samsung.samm.ams;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageStore {
    private final String path;
    private final boolean enabled;
    private int type = 0;
    private int mode = 0;
    private int color = 0;
    private int alignment = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    public ImageStore(String path, boolean enabled) {
        this.path = path;
        this.enabled = enabled;
    }

    /** Saves the bitmap as the PNG, scaled to width x height when both are set, and marks the type 4. */
    public boolean saveBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return false;
        }
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (!BitmapUtils.saveAsPng(path, bitmap)) {
            return false;
        }
        type = 4;
        return true;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public int getHeight() {
        if (type == 0) {
            return 0;
        }
        BitmapFactory.Options options = BitmapUtils.decodeBounds(path);
        return options == null ? 0 : Math.max(0, options.outHeight);
    }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getAlignment() { return alignment; }
    public void setAlignment(int alignment) { this.alignment = alignment; }
    public int getOffsetX() { return offsetX; }
    public void setOffsetX(int offsetX) { this.offsetX = offsetX; }
    public int getOffsetY() { return offsetY; }
    public void setOffsetY(int offsetY) { this.offsetY = offsetY; }

    /** The bytes write emits: the image file's size, or 0 without an image. */
    public int getDataSize() {
        if (!enabled || type == 0) {
            return 0;
        }
        return Math.max(0, StreamUtil.getFileSize(path));
    }

    /** Consumes size bytes: the image of the given type and mode, or skipped when disabled. */
    public boolean read(RandomAccessFile file, int type, int mode, int size) throws IOException {
        if (size <= 0) {
            return true;
        }
        if (!enabled) {
            file.skipBytes(size);
            return true;
        }
        if (!StreamUtil.extractToFile(file, path, size)) {
            return false;
        }
        this.type = type;
        this.mode = mode;
        return true;
    }

    public boolean write(RandomAccessFile file, int type, int size) {
        return size <= 0 || StreamUtil.appendFile(file, path, size);
    }
}
