/*
 * Stand-in for the vendor segmentation engine: a small replacement that segments by colour. A loop
 * grows the background in from outside the loop; keep and discard strokes grow a region of the
 * stroke's colour and add it to or take it from the mask. Each step is kept for undo and redo,
 * and the mask's outlines come back as closed paths in the source's pixel coordinates.
 */
package com.sec.android.secvision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class DMCSegmentationEngine implements ISegmenter {
    private static final int COLOR_THRESHOLD = 40;
    private static final int STROKE_RADIUS = 3;

    private int mWidth;
    private int mHeight;
    private int[] mPixels;
    private final ArrayList<boolean[]> mHistory = new ArrayList<boolean[]>();
    private int mIndex = -1;

    @Override
    public synchronized boolean initialize(Bitmap source) {
        mWidth = source.getWidth();
        mHeight = source.getHeight();
        mPixels = new int[mWidth * mHeight];
        source.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        mHistory.clear();
        mIndex = -1;
        return true;
    }

    @Override
    public synchronized ArrayList<Path> segment(ScribblePath scribble) {
        if (mPixels == null || scribble.getPoints().isEmpty()) {
            return new ArrayList<Path>();
        }
        boolean[] current = mIndex >= 0 ? mHistory.get(mIndex) : new boolean[mPixels.length];
        boolean[] mask;
        SegmentationMode mode = scribble.getSegmentationMode();
        if (mode == SegmentationMode.MODE_AUTO_LOOP_FG) {
            mask = insidePolygon(scribble.getPoints());
            boolean[] background = new boolean[mPixels.length];
            for (int i = 0; i < mask.length; i++) {
                background[i] = !mask[i];
            }
            grow(background, -1, mask);
            for (int i = 0; i < mask.length; i++) {
                mask[i] &= !background[i];
            }
        } else {
            boolean[] region = strokePixels(scribble.getPoints());
            long r = 0, g = 0, b = 0;
            int n = 0;
            for (int i = 0; i < region.length; i++) {
                if (region[i]) {
                    r += (mPixels[i] >> 16) & 0xff; g += (mPixels[i] >> 8) & 0xff; b += mPixels[i] & 0xff;
                    n++;
                }
            }
            if (n == 0) {
                return outlines(current);
            }
            grow(region, (int) (0xff000000 | (r / n) << 16 | (g / n) << 8 | (b / n)), null);
            boolean add = mode == SegmentationMode.MODE_INTELLIGENT_FG || mode == SegmentationMode.MODE_AUTO_STROKE_FG;
            mask = current.clone();
            for (int i = 0; i < mask.length; i++) {
                mask[i] = add ? mask[i] || region[i] : mask[i] && !region[i];
            }
        }
        boolean empty = true;
        for (boolean m : mask) {
            empty &= !m;
        }
        if (empty) {
            return new ArrayList<Path>();
        }
        while (mHistory.size() > mIndex + 1) {
            mHistory.remove(mHistory.size() - 1);
        }
        mHistory.add(mask);
        mIndex++;
        return outlines(mask);
    }

    @Override
    public synchronized boolean canUndo() {
        return mIndex > 0;
    }

    @Override
    public synchronized boolean canRedo() {
        return mIndex < mHistory.size() - 1;
    }

    @Override
    public synchronized ArrayList<Path> undo() {
        if (canUndo()) {
            mIndex--;
        }
        return mIndex >= 0 ? outlines(mHistory.get(mIndex)) : new ArrayList<Path>();
    }

    @Override
    public synchronized ArrayList<Path> redo() {
        if (canRedo()) {
            mIndex++;
        }
        return mIndex >= 0 ? outlines(mHistory.get(mIndex)) : new ArrayList<Path>();
    }

    @Override
    public synchronized Bitmap getResultImageSegment() {
        if (mPixels == null) {
            return null;
        }
        int[] out = new int[mPixels.length];
        if (mIndex >= 0) {
            boolean[] mask = mHistory.get(mIndex);
            for (int i = 0; i < out.length; i++) {
                out[i] = mask[i] ? mPixels[i] : 0;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(out, 0, mWidth, 0, 0, mWidth, mHeight);
        return bitmap;
    }

    /** The whole mask: this engine does not tell regions apart. */
    @Override
    public Bitmap getResultImageSegment(int index) {
        return getResultImageSegment();
    }

    @Override
    public synchronized void deInitialize() {
        mPixels = null;
        mHistory.clear();
        mIndex = -1;
    }

    private static int distance(int c1, int c2) {
        int dr = ((c1 >> 16) & 0xff) - ((c2 >> 16) & 0xff);
        int dg = ((c1 >> 8) & 0xff) - ((c2 >> 8) & 0xff);
        int db = (c1 & 0xff) - (c2 & 0xff);
        return (int) Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /**
     * Grows the region 4-connected into pixels close in colour to the reference, or to the
     * neighbour they are reached from when reference is -1; only into allowed pixels if given.
     */
    private void grow(boolean[] region, int reference, boolean[] allowed) {
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        for (int i = 0; i < region.length; i++) {
            if (region[i]) {
                queue.add(i);
            }
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int x = i % mWidth, y = i / mWidth;
            int[] next = {x > 0 ? i - 1 : -1, x < mWidth - 1 ? i + 1 : -1, y > 0 ? i - mWidth : -1,
                    y < mHeight - 1 ? i + mWidth : -1};
            for (int n : next) {
                if (n >= 0 && !region[n] && (allowed == null || allowed[n])
                        && distance(mPixels[n], reference == -1 ? mPixels[i] : reference) < COLOR_THRESHOLD) {
                    region[n] = true;
                    queue.add(n);
                }
            }
        }
    }

    /** Pixels whose centres lie inside the polygon of the points (even-odd rule). */
    private boolean[] insidePolygon(List<PointF> points) {
        boolean[] inside = new boolean[mPixels.length];
        int n = points.size();
        ArrayList<Float> crossings = new ArrayList<Float>();
        for (int y = 0; y < mHeight; y++) {
            float cy = y + 0.5f;
            crossings.clear();
            for (int i = 0; i < n; i++) {
                PointF a = points.get(i), b = points.get((i + 1) % n);
                if ((a.y <= cy) != (b.y <= cy)) {
                    crossings.add(a.x + (cy - a.y) * (b.x - a.x) / (b.y - a.y));
                }
            }
            java.util.Collections.sort(crossings);
            for (int k = 0; k + 1 < crossings.size(); k += 2) {
                for (int x = Math.max(0, (int) Math.ceil(crossings.get(k) - 0.5f));
                        x < mWidth && x + 0.5f < crossings.get(k + 1); x++) {
                    inside[y * mWidth + x] = true;
                }
            }
        }
        return inside;
    }

    /** Pixels within STROKE_RADIUS of the stroke's segments. */
    private boolean[] strokePixels(List<PointF> points) {
        boolean[] stroke = new boolean[mPixels.length];
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i), b = points.get(Math.min(i + 1, points.size() - 1));
            int steps = (int) Math.max(1, Math.hypot(b.x - a.x, b.y - a.y));
            for (int s = 0; s <= steps; s++) {
                int cx = Math.round(a.x + (b.x - a.x) * s / steps), cy = Math.round(a.y + (b.y - a.y) * s / steps);
                for (int y = cy - STROKE_RADIUS; y <= cy + STROKE_RADIUS; y++) {
                    for (int x = cx - STROKE_RADIUS; x <= cx + STROKE_RADIUS; x++) {
                        if (x >= 0 && y >= 0 && x < mWidth && y < mHeight) {
                            stroke[y * mWidth + x] = true;
                        }
                    }
                }
            }
        }
        return stroke;
    }

    private boolean at(boolean[] mask, int x, int y) {
        return x >= 0 && y >= 0 && x < mWidth && y < mHeight && mask[y * mWidth + x];
    }

    /** Closed outlines of the mask, traced along pixel edges with the mask on their right. */
    private ArrayList<Path> outlines(boolean[] mask) {
        int stride = mWidth + 1;
        int[] next1 = new int[stride * (mHeight + 1)];
        int[] next2 = new int[next1.length];
        java.util.Arrays.fill(next1, -1);
        java.util.Arrays.fill(next2, -1);
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                if (!mask[y * mWidth + x]) {
                    continue;
                }
                int tl = y * stride + x, tr = tl + 1, bl = tl + stride, br = bl + 1;
                if (!at(mask, x, y - 1)) link(next1, next2, tl, tr);
                if (!at(mask, x + 1, y)) link(next1, next2, tr, br);
                if (!at(mask, x, y + 1)) link(next1, next2, br, bl);
                if (!at(mask, x - 1, y)) link(next1, next2, bl, tl);
            }
        }
        ArrayList<Path> paths = new ArrayList<Path>();
        for (int start = 0; start < next1.length; start++) {
            if (next1[start] < 0) {
                continue;
            }
            Path path = new Path();
            path.moveTo(start % stride, start / stride);
            int v = start;
            while (true) {
                int to = next1[v];
                if (to < 0) {
                    break;
                }
                next1[v] = next2[v];
                next2[v] = -1;
                v = to;
                path.lineTo(v % stride, v / stride);
                if (v == start) {
                    break;
                }
            }
            path.close();
            paths.add(path);
        }
        return paths;
    }

    private static void link(int[] next1, int[] next2, int from, int to) {
        if (next1[from] < 0) {
            next1[from] = to;
        } else {
            next2[from] = to;
        }
    }
}
