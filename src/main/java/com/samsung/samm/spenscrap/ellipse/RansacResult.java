/*
 * Collects each evaluated point with its distance, keeps a running distance sum, and separately
 * lists the inliers so candidate models can be compared.
 */
package com.samsung.samm.spenscrap.ellipse;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * 결과를 저장하는 것 RANSAC의 처리를 통해서 얻은 결과는 모델{@link DistanceFunction
 * DistanceFunction} 그리고 그 계산에 의한 속성 정보들을 포함한다
 */
public class RansacResult {
    public ArrayList<PointF> inliers;
    public ArrayList<PointF> points;
    public ArrayList<Float> distances;
    public float distanceSum;

    public DistanceFunction model;

    public RansacResult() {
        inliers = new ArrayList<PointF>();
        points = new ArrayList<PointF>();
        distances = new ArrayList<Float>();
        distanceSum = 0;
        model = null;
    }

    /**
     * The points and distances lists grow together, so their entries stay index-aligned.
     */
    public void addPoint(PointF p, float dist, boolean inlier) {
        points.add(p);
        distances.add(dist);
        distanceSum += dist;
        if (inlier) {
            inliers.add(p);
        }
    }

    public float averageDistance() {
        // An empty result reports Float.MAX_VALUE, so under average-error selection it never beats
        // another candidate.
        float result = Float.MAX_VALUE;
        if (distances != null) {
            int length = distances.size();
            if (length > 0) {
                result = distanceSum / length;
            }
        }
        return result;
    }
}
