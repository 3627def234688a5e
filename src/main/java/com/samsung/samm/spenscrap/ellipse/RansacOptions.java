/*
 * Default settings that steer sampling, iteration count, the inlier test and model selection in
 * EllipseRansac.
 */
package com.samsung.samm.spenscrap.ellipse;

/**
 * 다항식의 적용을 위한 옵션
 *
 * MODES : selectionMode 0 = 평균 오차(average error), 1 = inlier 개수(inlier count)
 */
public class RansacOptions {
    public boolean useUniformFirst = true;
    public boolean keepEndpoints = false;

    public boolean adaptiveIterations = true;

    public float inlierThreshold = 10.0f;

    public int selectionMode = 0;
}
