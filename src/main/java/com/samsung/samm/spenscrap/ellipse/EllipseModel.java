/*
 * Holds a conic's six coefficients and derives the ellipse center, rotation and semi-axes from
 * them, while algebraicDistance scores points for RANSAC.
 */
package com.samsung.samm.spenscrap.ellipse;

import android.graphics.PointF;

/**
 * 디스턴스 펑션(다항 곡선 거리 기능)의 구현. 타원 식은 아래 계수로 재구성 가능함 conicA x^2 +
 * conicB xy + conicC y^2 + conicD x + conicE y + conicF = 0
 *
 */
public class EllipseModel implements DistanceFunction {
    public double conicA, conicB, conicC, conicD, conicE, conicF;

    public double centerX, centerY;
    public double rotation;

    public double semiAxisA, semiAxisB;

    @Override
    public double algebraicDistance(PointF p) {
        // Returns the square root of the absolute conic value, which is an algebraic rather than a
        // geometric distance and is 0 for points on the curve.
        double entropy = conicA * p.x * p.x + conicB * p.x * p.y + conicC * p.y * p.y + p.x * conicD + p.y * conicE
                + conicF;
        return Math.sqrt(Math.abs(entropy));
    }

    /**
     * 파라미터행렬에서 모델의 파라미터값들을 추출해냄
     *
     * @return 타원이 아니면 false
     */
    public boolean solveParameters() {
        this.rotation = Math.atan2(this.conicB, this.conicA - this.conicC) / 2;

        final double cosrotation = Math.cos(rotation);
        final double sinrotation = Math.sin(rotation);

        double Ao = conicA * cosrotation * cosrotation + conicB * cosrotation * sinrotation + conicC * sinrotation * sinrotation;
        double Co = conicA * sinrotation * sinrotation - sinrotation * (conicB * cosrotation) + cosrotation * (conicC * cosrotation);

        // The center is where both partial derivatives of the conic vanish.
        centerX = (2 * conicC * conicD - conicB * conicE) / (conicB * conicB - 4 * conicA * conicC);
        centerY = (2 * conicA * conicE - conicB * conicD) / (conicB * conicB - 4 * conicA * conicC);

        double Fo = conicA * centerX * centerX + conicB * centerX * centerY + conicC * centerY * centerY - conicF;

        // Example: x^2 + y^2 - 25 = 0 gives rotation 0, center (0,0), Ao = Co = 1, Fo = 25 and
        // semi-axes of 5. On false, rotation and center are already overwritten.
        if ((Fo / Ao) <= 0 || (Fo / Co) <= 0) {
            return false;
        }

        this.semiAxisA = Math.sqrt(Fo / Ao);
        this.semiAxisB = Math.sqrt(Fo / Co);

        return true;
    }
}
