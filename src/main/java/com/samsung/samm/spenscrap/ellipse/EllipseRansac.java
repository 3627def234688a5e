/*
 * Fits an ellipse to a point list with RANSAC. ransacEllipse thins the input, then repeatedly
 * picks five points (the first pick is optionally evenly spaced). fitEllipse fits an exact conic
 * through them, and evaluateModel, inherited from RansacBase, scores that conic on all thinned
 * points. The best result is kept by the rule in RansacOptions.selectionMode. fitEllipse fixes the
 * x^2 coefficient at 1, solves a 5x5 linear system, and returns a model only when
 * EllipseModel.solveParameters accepts it as an ellipse.
 */
package com.samsung.samm.spenscrap.ellipse;

import android.graphics.PointF;
import android.util.Log;

import com.samsung.samm.spenscrap.shape.math.Matrix2;
import com.samsung.samm.spenscrap.recognition.geometry.PointListUtils;

import java.util.ArrayList;

public class EllipseRansac extends RansacBase {

    /**
     * 5개의 점으로 타원 방정식을 구한다.
     * f = Ax^2 + Bxy + Cy^2 + Dx + Ey + F = 0 where, A will set to 1.0 before scaling
     *
     * 2차식은 타원의 형태만이 아님 다른 타원관계 추가정보가 필요함
     */
    public DistanceFunction fitEllipse(ArrayList<PointF> vals) {
        int length = vals.size();
        if (length != 5) return null;
        double[][] X;
        double[][] Y;
        X = new double[length][5];
        Y = new double[length][1];
        // Each row encodes B xy + C y^2 + D x + E y + F = -x^2 for one point, with A fixed to 1.
        for (int i = 0; i < length; ++i) {
            PointF p = vals.get(i);
            double x = p.x;
            double y = p.y;
            X[i][0] = x * y;
            X[i][1] = y * y;
            X[i][2] = x;
            X[i][3] = y;
            X[i][4] = 1.0;
            Y[i][0] = x * -x;
        }
        Matrix2 A = new Matrix2(X);
        Matrix2 B = new Matrix2(Y);

        Matrix2 C;
        C = A.solve(B);
        if (C == null) {
            Log.w("EllipseRANSAC", "Error to compute Ellipse Matrix");
            return null;
        }
        // When the y^2 coefficient m exceeds 1, every coefficient is divided by it, so C becomes 1
        // and A becomes 1/m; otherwise the coefficients stay as solved.
        double m = C.get(1, 0);
        double scale = 1.0;
        if (m > 1.0)
            scale = 1.0 / m;

        EllipseModel model = new EllipseModel();
        model.conicA = 1.0 * scale;
        model.conicB = C.get(0, 0) * scale;
        model.conicC = C.get(1, 0) * scale;
        model.conicD = C.get(2, 0) * scale;
        model.conicE = C.get(3, 0) * scale;
        model.conicF = C.get(4, 0) * scale;
        return !model.solveParameters() ? null : model;
    }

    /**
     * 포인트 리스트에 타원을 맞춤
     */
    public RansacResult ransacEllipse(ArrayList<PointF> pnts, RansacOptions o) {
        if (pnts == null || o == null) return null;

        if (pnts.size() < 5) return null;

        // If thinning fails or leaves fewer than five points, the full input is used instead.
        ArrayList<PointF> corePoints = PointListUtils.normalize(pnts, 20);
        if (corePoints == null || corePoints.size() < 5) corePoints = pnts;
        Log.w("EllipseRANSAC", "Point Space Normalization : " + pnts.size() + " => " + corePoints.size());

        float itc = o.inlierThreshold;
        boolean uf = o.useUniformFirst;
        boolean ke = o.keepEndpoints;
        boolean ai = o.adaptiveIterations;
        int ks = 5;
        int N = 1;

        // This is the iteration count for 99% confidence of drawing one all-inlier sample at an
        // assumed 0.5 inlier ratio: q = 0.5^5 = 0.03125 and N = 1 + ln(0.01)/ln(0.96875), about
        // 146. Without adaptive iterations only one sample is tried.
        if (ai) {
            double p = 1.0 - 0.99;
            double q = Math.pow(0.5, ks); // INLIER RATIO = 0.5 가정
            N = (int) (1 + Math.log(p) / Math.log(1 - q));
        }

        RansacResult resultModel = null;

        float bestErr = Float.MAX_VALUE;
        int bestInlierCount = 0;
        for (int i = 0; i < N; ++i) {

            // 1. 랜덤 샘플링
            ArrayList<PointF> points;
            if (uf && i == 0) {
                points = uniformSample(corePoints, ks, ke);
            } else {
                points = randomSample(corePoints, ks, ke);
            }
            if (points == null) return null;

            // 2. 모델 생성 (다항식의 계산)
            // ; 5점을 이용하여 방정식을 계산해내는 알고리즘
            DistanceFunction model = fitEllipse(points);
            if (model != null) {
                // 3. 오차 테스트, 합격 기준(inlier_count) 계산
                RansacResult resultSet = evaluateModel(model, corePoints, itc);
                if (resultSet != null) {
                    boolean validation = false;
                    // Mode 1 prefers more inliers and mode 0 a lower average distance. Any other
                    // mode accepts nothing, so the method returns null.
                    if (o.selectionMode == 1) {
                        validation = (bestInlierCount < resultSet.inliers.size());
                    } else if (o.selectionMode == 0) {
                        validation = (bestErr > resultSet.averageDistance());
                    }

                    if (validation) {
                        bestInlierCount = resultSet.inliers.size();
                        bestErr = resultSet.averageDistance();
                        resultSet.model = model;
                        resultModel = resultSet;
                    }
                }
            }
        }
        return resultModel;
    }

}
