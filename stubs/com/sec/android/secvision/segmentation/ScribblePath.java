/*
 * Stand-in for the vendor segmentation engine's scribble: a Path that keeps its points and the
 * mode it was drawn in, so the engine can read them back.
 */
package com.sec.android.secvision.segmentation;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ScribblePath extends Path {
    private final ArrayList<PointF> mPoints = new ArrayList<PointF>();
    private SegmentationMode mMode = SegmentationMode.MODE_NONE;

    @Override
    public void reset() {
        super.reset();
        mPoints.clear();
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        mPoints.add(new PointF(x, y));
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        mPoints.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return mPoints;
    }

    public void setSegmentationMode(SegmentationMode mode) {
        mMode = mode;
    }

    public SegmentationMode getSegmentationMode() {
        return mMode;
    }
}
