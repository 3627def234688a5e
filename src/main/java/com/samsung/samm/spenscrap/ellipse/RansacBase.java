/*
 * Provides the sampling and scoring steps that subclasses chain into a RANSAC loop. randomSample
 * or uniformSample picks a small subset of points, the subclass fits a model to it, and
 * evaluateModel measures every point against that model into a RansacResult.
 */
package com.samsung.samm.spenscrap.ellipse;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Ransac을 적용한 점 리스트의 처리 방식을 기술
 *
 */
public class RansacBase {

    /**
     * Compares coordinates exactly, so points with equal values count as the same even when they
     * are distinct objects.
     */
    protected boolean containsPoint(ArrayList<PointF> pnts, PointF in) {
        if (pnts == null) return false;
        int length = pnts.size();
        for (int i = 0; i < length; ++i) {
            PointF p = pnts.get(i);
            if (p.x == in.x && p.y == in.y)
                return true;
        }
        return false;
    }

    /**
     * 샘플 생성
     */
    protected ArrayList<PointF> randomSample(ArrayList<PointF> ptList, int count, boolean fixedBoundary) {
        if (ptList == null) return null;
        int bufLength = ptList.size();
        if (bufLength < count) return null;
        int misses = 0;
        // With fixed boundaries the first and last points are always included, so only count - 2
        // points are drawn, from indices 1 to size - 2.
        if (fixedBoundary) count -= 2;

        ArrayList<PointF> samples = new ArrayList<PointF>();
        if (fixedBoundary) {
            samples.add(ptList.get(0));
            for (int i = 0; i < count; ++i) {
                int index = (int) (Math.random() * (bufLength - 2)) + 1;
                PointF p = ptList.get(index);

                if (!containsPoint(samples, p)) {
                    samples.add(p);
                } else {
                    // A duplicate pick is undone and redrawn, so the samples hold distinct
                    // coordinates; a list without enough distinct points gives up.
                    if (++misses > 100 * count) return null;
                    i--;
                }
            }
            samples.add(ptList.get(bufLength - 1));
        } else {
            for (int i = 0; i < count; ++i) {
                int index = (int) (Math.random() * bufLength);
                PointF p = ptList.get(index);

                if (!containsPoint(samples, p)) {
                    samples.add(p);
                } else {
                    if (++misses > 100 * count) return null;
                    i--;
                }
            }
        }
        return samples;
    }

    protected ArrayList<PointF> uniformSample(ArrayList<PointF> ptList, int count,
                                              boolean fixedBoundary) {
        if (ptList == null) return null;
        int bufLength = ptList.size();
        if (bufLength < count) return null;
        if (fixedBoundary) count -= 1;

        // This is the stride between picks. For example, 20 points and count 5 give t = 4 and
        // indices 0, 4, 8, 12 and 16. With fixed boundaries count becomes 4, giving t = 5, indices
        // 0, 5, 10 and 15, plus the last point 19.
        float t = (float) (bufLength) / (float) count;

        ArrayList<PointF> samples = new ArrayList<PointF>();

        for (int i = 0; i < count; ++i) {
            PointF p = ptList.get((int) (t * i));
            samples.add(p);
        }
        if (fixedBoundary)
            samples.add(ptList.get(bufLength - 1));

        return samples;
    }

    /**
     * 모델의 적용 계산
     *
     */
    protected RansacResult evaluateModel(DistanceFunction model, ArrayList<PointF> pnts,
                                         double itc) {
        int bufLength = pnts.size();
        RansacResult result = new RansacResult();
        result.model = model;
        for (int i = 0; i < bufLength; ++i) {
            PointF p = pnts.get(i);
            double dist = model.algebraicDistance(p);
            // Every point is recorded with its distance, and only those strictly below the
            // threshold are also inliers.
            boolean inlier = (dist < itc);
            result.addPoint(p, (float) dist, inlier);
        }
        return result;
    }

}
