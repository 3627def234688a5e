/*
 * Stand-in for the vendor segmentation engine, handing the work on to OpenCV's GrabCut. A loop
 * seeds the foreground with its inside and the background with everything outside it; keep and
 * discard strokes mark their pixels as sure foreground or background and the cut is run again.
 * Each step is kept for undo and redo, and the foreground's outlines come back as closed paths in
 * the source's pixel coordinates.
 */
package com.sec.android.secvision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class DMCSegmentationEngine implements ISegmenter {
    private static final int ITERATIONS = 3;
    private static final int STROKE_THICKNESS = 6;

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private int[] mPixels;
    private int mWidth;
    private int mHeight;
    private Mat mImage;
    /** GrabCut label masks, one per step. */
    private final ArrayList<Mat> mHistory = new ArrayList<Mat>();
    private int mIndex = -1;

    @Override
    public synchronized boolean initialize(Bitmap source) {
        deInitialize();
        mWidth = source.getWidth();
        mHeight = source.getHeight();
        mPixels = new int[mWidth * mHeight];
        source.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        byte[] bgr = new byte[mPixels.length * 3];
        for (int i = 0; i < mPixels.length; i++) {
            bgr[3 * i] = (byte) mPixels[i];
            bgr[3 * i + 1] = (byte) (mPixels[i] >> 8);
            bgr[3 * i + 2] = (byte) (mPixels[i] >> 16);
        }
        mImage = new Mat(mHeight, mWidth, CvType.CV_8UC3);
        mImage.put(0, 0, bgr);
        return true;
    }

    @Override
    public synchronized ArrayList<Path> segment(ScribblePath scribble) {
        List<PointF> points = scribble.getPoints();
        if (mImage == null || points.isEmpty()) {
            return new ArrayList<Path>();
        }
        Mat labels;
        if (scribble.getSegmentationMode() == SegmentationMode.MODE_AUTO_LOOP_FG) {
            labels = new Mat(mHeight, mWidth, CvType.CV_8UC1, new Scalar(Imgproc.GC_BGD));
            Imgproc.fillPoly(labels, List.of(toMat(points)), new Scalar(Imgproc.GC_PR_FGD));
        } else if (mIndex >= 0) {
            boolean keep = scribble.getSegmentationMode() == SegmentationMode.MODE_INTELLIGENT_FG
                    || scribble.getSegmentationMode() == SegmentationMode.MODE_AUTO_STROKE_FG;
            labels = mHistory.get(mIndex).clone();
            Scalar label = new Scalar(keep ? Imgproc.GC_FGD : Imgproc.GC_BGD);
            for (int i = 0; i < points.size(); i++) {
                PointF a = points.get(i), b = points.get(Math.min(i + 1, points.size() - 1));
                Imgproc.line(labels, new Point(a.x, a.y), new Point(b.x, b.y), label, STROKE_THICKNESS);
            }
        } else {
            return new ArrayList<Path>();
        }
        try {
            Imgproc.grabCut(mImage, labels, new Rect(), new Mat(), new Mat(), ITERATIONS, Imgproc.GC_INIT_WITH_MASK);
        } catch (CvException e) {
            // GrabCut needs both foreground and background seeds; without them nothing is found.
            return new ArrayList<Path>();
        }
        if (Core.countNonZero(foreground(labels)) == 0) {
            return new ArrayList<Path>();
        }
        while (mHistory.size() > mIndex + 1) {
            mHistory.remove(mHistory.size() - 1);
        }
        mHistory.add(labels);
        mIndex++;
        return outlines(labels);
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

    /** The source's pixels where the current foreground is, transparent elsewhere. */
    @Override
    public synchronized Bitmap getResultImageSegment() {
        if (mImage == null) {
            return null;
        }
        int[] out = new int[mPixels.length];
        if (mIndex >= 0) {
            byte[] fg = new byte[mPixels.length];
            foreground(mHistory.get(mIndex)).get(0, 0, fg);
            for (int i = 0; i < out.length; i++) {
                out[i] = fg[i] != 0 ? mPixels[i] : 0;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(out, 0, mWidth, 0, 0, mWidth, mHeight);
        return bitmap;
    }

    /** The whole foreground: this engine does not tell regions apart. */
    @Override
    public Bitmap getResultImageSegment(int index) {
        return getResultImageSegment();
    }

    @Override
    public synchronized void deInitialize() {
        for (Mat m : mHistory) {
            m.release();
        }
        mHistory.clear();
        mIndex = -1;
        if (mImage != null) {
            mImage.release();
            mImage = null;
        }
    }

    private static MatOfPoint toMat(List<PointF> points) {
        Point[] p = new Point[points.size()];
        for (int i = 0; i < p.length; i++) {
            p[i] = new Point(Math.round(points.get(i).x), Math.round(points.get(i).y));
        }
        return new MatOfPoint(p);
    }

    /** 255 where the labels say foreground or probable foreground. */
    private static Mat foreground(Mat labels) {
        Mat sure = new Mat(), probable = new Mat();
        Core.compare(labels, new Scalar(Imgproc.GC_FGD), sure, Core.CMP_EQ);
        Core.compare(labels, new Scalar(Imgproc.GC_PR_FGD), probable, Core.CMP_EQ);
        Core.bitwise_or(sure, probable, sure);
        return sure;
    }

    private static ArrayList<Path> outlines(Mat labels) {
        ArrayList<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Imgproc.findContours(foreground(labels), contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        ArrayList<Path> paths = new ArrayList<Path>();
        for (MatOfPoint contour : contours) {
            Point[] p = contour.toArray();
            Path path = new Path();
            path.moveTo((float) p[0].x, (float) p[0].y);
            for (int i = 1; i < p.length; i++) {
                path.lineTo((float) p[i].x, (float) p[i].y);
            }
            path.close();
            paths.add(path);
        }
        return paths;
    }
}
