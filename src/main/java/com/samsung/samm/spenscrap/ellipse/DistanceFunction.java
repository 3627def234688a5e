/*
 * Scores how far a point lies from a fitted curve's equation.
 */
package com.samsung.samm.spenscrap.ellipse;

import android.graphics.PointF;

/**
 * 다항 식에 대한 거리 계산 인터페이스
 *
 */
public interface DistanceFunction {
    double algebraicDistance(PointF p);
}
