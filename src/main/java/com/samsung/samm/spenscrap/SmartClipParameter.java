/*
 * Settings for one SmartClipLibrary shape code, handed out and mutated by reference. The start
 * values below apply to every field that getDefaultSmartClipParameter leaves alone;
 * mDetectSmartShape is written back by the library.
 */
package com.samsung.samm.spenscrap;

public class SmartClipParameter {
	/** SMART_CLIP_* code that steers getEnhancedPath. */
	public int mCropStyle = SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE;
	/** Output: the shape that getEnhancedPath detected. */
	public int mDetectSmartShape = SmartClipLibrary.SMART_CLIP_NONE;

	// turning angle of each point
	public int mDegreeMaxNeighborPointNum = 5;
	public float mDegreeMinNeighborDistance = 20f;
	public float mSegmentPointDegreeThreshold = 45f;
	public int mSmoothPointNum = 3;

	// stroke ends
	public boolean mbTrim = true;
	public int mTrimDistance = 50;
	public boolean mbCircular = true;

	// corners
	public boolean mbRounding = true;
	public int mRoundingDistance = 10;

	// snapping with Art2 (also the rectangle's edge tolerance)
	public boolean mbAlignedShape = false;
	public int mAlignDistance = 20;

	// segment splitting: percent of the chord, and an absolute bulge in pixels (never negative)
	public boolean mbLinearShape = false;
	public int mCurveDetectRatio = 10;
	public int mCurveDetectDistance = 20;
	public int mCurveEstimationMethod = SmartClipLibrary.CURVE_ESTIMATION_BY_DIVIDE;

	// ellipse detection
	public boolean mbEllipseDetectorAXES = false;
	public boolean mbEllipseDetectorRANSAC = false;
	public boolean mbEllipseRANSACIncludeEndPoints = false;
	public boolean mbEllipseRANSACIteratvie = true;
	public boolean mbEllipseRANSACMinimizeErrorStrategy = true;
	/** Percent. */
	public int mEllipseDetectAverageErrorRatio = 10;
	/** Percent. */
	public int mEllipseDetectCompleteness = 80;
}
