/*
 * Turns one freehand stroke, held in mPoints in drawing order, into an android Path for clipping:
 * a smoothed outline, a fitted ellipse, an axis-aligned rectangle, a straight-edged polygon or a
 * mix of corners and curves. Points come in through addPoint or loadPointDataFile.
 * getSmartClipPath and recognizeSmartClipShape fetch a cached per-shape SmartClipParameter and
 * pass it to getEnhancedPath. That method optionally trims the stroke ends, tries ellipse fitting,
 * then measures turning angles, marks knee points, splits segments, optionally snaps coordinates
 * with Art2Net clustering and renders through makePath_Third. The detected kind is written back
 * into the parameter's mDetectSmartShape, which recognizeSmartClipShape reads after each attempt.
 */
package com.samsung.samm.spenscrap;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.art2.Art2Feature;
import com.samsung.art2.Art2Info;
import com.samsung.art2.Art2Net;
import com.samsung.art2.MatchResult;
import com.samsung.samm.spenscrap.fit.EllipseFit;
import com.samsung.samm.spenscrap.fit.EllipseFitter;
import com.samsung.samm.spenscrap.fit.EllipseResult;
import com.samsung.samm.spenscrap.fit.FitOptions;
import com.samsung.samm.spenscrap.bezier.BezierUtils;
import com.samsung.samm.spenscrap.ellipse.RansacOptions;
import com.samsung.samm.spenscrap.recognition.geometry.GeometryUtils;
import com.samsung.samm.spenscrap.recognition.geometry.PointListUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Each instance owns one stroke and six lazily built parameter objects, one per SMART_CLIP_* shape
 * code. The force-shape flag is static, so setting it through one instance changes the behavior of
 * every instance.
 */
public class SmartClipLibrary {
	protected static final String TAG = "SmartClipLibrary";
	/**
	 * Same value that recognizeSmartClipShape returns (as a literal -1) when no pass produced a
	 * path.
	 */
	public static final int SMART_CLIP_NONE = -1;
	/**
	 * Shape codes 0 to 5 serve three roles: the nShape argument of the parameter getters and
	 * setters, SmartClipParameter.mCropStyle that steers getEnhancedPath, and mDetectSmartShape
	 * that getEnhancedPath writes back.
	 */
	public static final int SMART_CLIP_OUTLINE_ENHANCE = 0;
	public static final int SMART_CLIP_SHAPE_AUTO = 1;
	public static final int SMART_CLIP_SHAPE_ELLIPSE = 2;
	public static final int SMART_CLIP_SHAPE_RECT = 3;
	public static final int SMART_CLIP_SHAPE_POLYGON = 4;
	public static final int SMART_CLIP_SHAPE_COMBIND = 5;
	/**
	 * Values for SmartClipParameter.mCurveEstimationMethod, which getEnhancedPath forwards to
	 * getSegmentPointsArray as nCurveMode.
	 */
	public static final int CURVE_ESTIMATION_BY_DIVIDE = 0;
	public static final int CURVE_ESTIMATION_BY_BEZIER = 1;
	public static final int CURVE_ESTIMATION_BY_ELLIPSE = 2;

	/**
	 * Codes for getSimpleClipPath, which needs no recognition: the raw stroke, or the ellipse or
	 * rectangle filling the stroke's bounding box.
	 */
	public static final int SIMPLE_CLIP_ORIGINAL = 0;
	public static final int SIMPLE_CLIP_SHAPE_ELLIPSE = 1;
	public static final int SIMPLE_CLIP_SHAPE_RECT = 2;

	/**
	 * False makes getNeighborDistances return true Euclidean distances. The neighbor searches add
	 * those up and compare the sum with a distance threshold, so squared values would change what
	 * the thresholds mean.
	 */
	protected static final boolean ENHANCE_SPEED = false;

	/**
	 * When true, an ellipse or rectangle request whose detection fails still yields the
	 * bounding-box ellipse or rectangle; when false, getEnhancedPath returns null in that case.
	 */
	protected static boolean mbForceGenerateShape = true;

	/**
	 * The stroke in drawing order. Every algorithm here treats list order as travel order and,
	 * with the loop flag, treats the last point as joined to the first.
	 */
	protected ArrayList<PointF> mPoints = new ArrayList<PointF>();

	/**
	 * Cached per-shape settings, null until getCustomSmartClipParameter builds them from the
	 * defaults. They are handed out and mutated by reference, so changes made by a caller or by
	 * recognizeSmartClipShape stay in effect for later calls.
	 */
	private SmartClipParameter outlineParameter = null;
	private SmartClipParameter autoParameter = null;
	private SmartClipParameter ellipseParameter = null;
	private SmartClipParameter rectParameter = null;
	private SmartClipParameter polygonParameter = null;
	private SmartClipParameter combinedParameter = null;

	public SmartClipLibrary() {
	}

	/**
	 * Moves every stored point by the same amount, changing the PointF objects in place, so any
	 * other holder of these references sees the move too.
	 */
	public void offsetPoints(float fOffsetX, float fOffsetY) {
		if (mPoints != null) {
			int count = mPoints.size();

			for (int nIndex = 0; nIndex < count; nIndex++) {
				PointF ptCurrent = mPoints.get(nIndex);
				ptCurrent.x += fOffsetX;
				ptCurrent.y += fOffsetY;
				mPoints.set(nIndex, ptCurrent);
			}
		}
	}

	public void addPoint(float fPosX, float fPosY) {
		mPoints.add(new PointF(fPosX, fPosY));
	}

	/**
	 * Installs a new empty list rather than clearing the old one, so a list previously obtained
	 * from mPoints keeps its points.
	 */
	public void resetPoints() {
		mPoints = new ArrayList<PointF>();
	}

	/**
	 * Writes the point count as an int, followed by one x,y float pair per point, in the
	 * big-endian form RandomAccessFile uses; loadPointDataFile reads this back. Two points take 4
	 * + 2 × 8 = 20 bytes. A write failure inside the loop is printed and false is returned, as is
	 * a failure on close.
	 */
	public boolean savePointDataFile(String szFilePath) {
		boolean bResult = false;
		int nPointNum = mPoints.size();

		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(szFilePath, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bResult;
		}
		try {
			file.writeInt(nPointNum);
			for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
				try {
					file.writeFloat(mPoints.get(nIndex).x);
					file.writeFloat(mPoints.get(nIndex).y);
				} catch (IOException e) {
					e.printStackTrace();
					return bResult;
				}
			}
			bResult = true;

		} catch (IOException e) {
			e.printStackTrace();
			return bResult;
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * Reads the format written by savePointDataFile. A null path or a missing file returns false
	 * and leaves mPoints untouched. Once the file exists, the old points are dropped first, so a
	 * read error part way leaves only the points read so far, and false is returned.
	 */
	public boolean loadPointDataFile(String szFilePath) {
		boolean bResult = false;
		if (szFilePath == null)
			return bResult;

		File openFile = new File(szFilePath);
		if (!openFile.exists())
			return bResult;

		resetPoints();
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(openFile, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bResult;
		}
		try {
			int nPointCount = file.readInt();

			for (int nIndex = 0; nIndex < nPointCount; nIndex++) {
				// Java evaluates arguments left to right, so the first float read is x and the
				// second is y, matching the write order.
				addPoint(file.readFloat(), file.readFloat());
			}
			bResult = true;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				bResult = false;
			}
		}
		return bResult;
	}

	public static boolean isForceGenerateShape() {
		return mbForceGenerateShape;
	}

	/**
	 * Static setter: getEnhancedPath consults this flag for every instance.
	 */
	public static void setForceGenerateShape(boolean mbForceGenerateShape) {
		SmartClipLibrary.mbForceGenerateShape = mbForceGenerateShape;
	}

	/**
	 * ORIGINAL smooths the raw stroke as an open curve through makePath. ELLIPSE and RECT build
	 * the clockwise oval or rectangle of the stroke's bounding box. An unknown code, or a null
	 * bounding rectangle, gives null.
	 */
	public Path getSimpleClipPath(int nSimpleClipShape) {
		Path path = null;
		if (nSimpleClipShape == SIMPLE_CLIP_ORIGINAL) {
			path = makePath(mPoints, false);
		} else if (nSimpleClipShape == SIMPLE_CLIP_SHAPE_ELLIPSE) {
			RectF rect = PointListUtils.boundingRect(mPoints);
			if (rect != null) {
				path = new Path();
				path.addOval(rect, Path.Direction.CW);
			}
		} else if (nSimpleClipShape == SIMPLE_CLIP_SHAPE_RECT) {
			RectF rect = PointListUtils.boundingRect(mPoints);
			if (rect != null) {
				path = new Path();
				path.addRect(rect, Path.Direction.CW);
			}
		}

		return path;
	}

	/**
	 * Builds a fresh parameter set for a shape code; fields not assigned here keep the values
	 * SmartClipParameter starts with. Ratio and completeness values are percentages that
	 * getEnhancedPath divides by 100, so mCurveDetectRatio 15 becomes 0.15 of the chord length. An
	 * unknown code returns null.
	 */
	public SmartClipParameter getDefaultSmartClipParameter(int nShape) {
		SmartClipParameter parameter = new SmartClipParameter();

		// Default SmartClip Parameter
		if (nShape == SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE) {
			parameter.mCropStyle = nShape;
			parameter.mbRounding = true;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_AUTO) {
			parameter.mCropStyle = nShape;
			parameter.mbRounding = true;
			
			// AUTO enables both ellipse detectors, so an ellipse can win before the corner
			// analysis runs.
			parameter.mbEllipseDetectorAXES = true;
			parameter.mbEllipseDetectorRANSAC = true;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_ELLIPSE) {
			parameter.mCropStyle = nShape;
			parameter.mbRounding = true;

			// ELLIPSE uses only the AXES fit, with strict limits: after the percent conversion,
			// the average error must be below 0.10 and the completeness above 0.80. The RANSAC
			// flags set here only matter if a caller switches RANSAC on.
			parameter.mbEllipseDetectorAXES = true;
			parameter.mbEllipseDetectorRANSAC = false;
			parameter.mbEllipseRANSACIncludeEndPoints = false;
			parameter.mbEllipseRANSACIteratvie = true;
			parameter.mbEllipseRANSACMinimizeErrorStrategy = true;
			parameter.mEllipseDetectAverageErrorRatio = 10;
			parameter.mEllipseDetectCompleteness = 80;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_RECT) {
			parameter.mCropStyle = nShape;
			// mbLinearShape reaches getSegmentPointsArray as bCurve, where true marks every
			// inserted split point enabled, so makePath_Third draws each one as a corner. With
			// alignment on and rounding off, this yields sharp, axis-snapped corners.
			parameter.mbLinearShape = true;
			parameter.mCurveDetectRatio = 15;
			parameter.mbAlignedShape = true;
			parameter.mbRounding = false;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_POLYGON) {
			parameter.mCropStyle = nShape;
			// Same as RECT but without coordinate snapping, so slanted edges survive.
			parameter.mbLinearShape = true;
			parameter.mCurveDetectRatio = 15;
			parameter.mbRounding = false;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_COMBIND) {
			parameter.mCropStyle = nShape;
			// COMBIND leaves split points disabled, so they become quadratic control points and
			// the outline mixes corners with curves. The 5 percent ratio splits segments more
			// readily than the 15 percent used for RECT and POLYGON. RANSAC runs with loose limits
			// (error below 0.50, completeness above 0.30) and with endpoints included.
			parameter.mbLinearShape = false;
			parameter.mCurveDetectRatio = 5;
			parameter.mbRounding = true;

			parameter.mbEllipseDetectorAXES = false;
			parameter.mbEllipseDetectorRANSAC = true;
			parameter.mbEllipseRANSACIncludeEndPoints = true;
			parameter.mbEllipseRANSACIteratvie = true;
			parameter.mbEllipseRANSACMinimizeErrorStrategy = true;

			parameter.mEllipseDetectAverageErrorRatio = 50;
			parameter.mEllipseDetectCompleteness = 30;
		} else {
			parameter = null;
		}

		return parameter;
	}

	/**
	 * Same defaults with mbRounding overridden; null passes through for an unknown code.
	 */
	public SmartClipParameter getDefaultSmartClipParameter(int nShape, boolean bRounding) {
		SmartClipParameter parameter = getDefaultSmartClipParameter(nShape);

		if (parameter != null) {
			parameter.mbRounding = bRounding;
		}

		return parameter;
	}

	/**
	 * Returns the cached object for the shape, creating it from the defaults on first use or after
	 * setCustomSmartClipParameter stored null. mCropStyle is reset on every call because
	 * recognizeSmartClipShape overwrites it with AUTO; other fields keep whatever earlier callers
	 * set. Unknown codes give null.
	 */
	public SmartClipParameter getCustomSmartClipParameter(int nShape) {
		SmartClipParameter parameter = null;

		if (nShape == SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE) {
			if (outlineParameter == null) {
				outlineParameter = getDefaultSmartClipParameter(nShape);
			}
			outlineParameter.mCropStyle = nShape;
			parameter = outlineParameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_AUTO) {
			if (autoParameter == null) {
				autoParameter = getDefaultSmartClipParameter(nShape);
			}
			autoParameter.mCropStyle = nShape;
			parameter = autoParameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_ELLIPSE) {
			if (ellipseParameter == null) {
				ellipseParameter = getDefaultSmartClipParameter(nShape);
			}
			ellipseParameter.mCropStyle = nShape;
			parameter = ellipseParameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_RECT) {
			if (rectParameter == null) {
				rectParameter = getDefaultSmartClipParameter(nShape);
			}
			rectParameter.mCropStyle = nShape;
			parameter = rectParameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_POLYGON) {
			if (polygonParameter == null) {
				polygonParameter = getDefaultSmartClipParameter(nShape);
			}
			polygonParameter.mCropStyle = nShape;
			parameter = polygonParameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_COMBIND) {
			if (combinedParameter == null) {
				combinedParameter = getDefaultSmartClipParameter(nShape);
			}
			combinedParameter.mCropStyle = nShape;
			parameter = combinedParameter;
		}

		return parameter;
	}

	/**
	 * Writes bRounding into the cached object, so the one-argument getter and
	 * getSmartClipPath(int) later see the same rounding.
	 */
	public SmartClipParameter getCustomSmartClipParameter(int nShape, boolean bRounding) {
		SmartClipParameter parameter = getCustomSmartClipParameter(nShape);

		if (parameter != null) {
			parameter.mbRounding = bRounding;
		}

		return parameter;
	}

	/**
	 * Stores the caller's object itself as the cache for that shape, so later getters hand out and
	 * modify that same object. Null is accepted and makes the next getter rebuild the defaults.
	 * Returns false only for an unknown code.
	 */
	public boolean setCustomSmartClipParameter(int nShape, SmartClipParameter parameter) {
		boolean bResult = true;

		if (nShape == SmartClipLibrary.SMART_CLIP_OUTLINE_ENHANCE) {
			outlineParameter = parameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_AUTO) {
			autoParameter = parameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_ELLIPSE) {
			ellipseParameter = parameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_RECT) {
			rectParameter = parameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_POLYGON) {
			polygonParameter = parameter;
		} else if (nShape == SmartClipLibrary.SMART_CLIP_SHAPE_COMBIND) {
			combinedParameter = parameter;
		} else {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Finds the source point farthest from the chord between two segment points, walking forward
	 * from nIndexStart and wrapping past the list end when nIndexEnd is not after nIndexStart. It
	 * returns a FitOptions holding that distance as tolerance and its index as mode, but only when
	 * the distance exceeds fRatio times the chord length or exceeds nDeviation. Otherwise null
	 * tells getSegmentPointsArray the segment needs no split.
	 */
	private FitOptions findFarthestPoint(ArrayList<PointF> ptList, int nIndexStart, int nIndexEnd, float fRatio,
			int nDeviation) {
		FitOptions returnVal = null;
		int nIndex;
		float fTemp = 0;

		if (ptList == null) {
			return returnVal;
		}

		int nCount = ptList.size();
		int nSegmentCount = 0;
		// Both counts take in the two ends. Non-wrapped example: start 2 and end 6 give 5, and the
		// interior points 3 to 5 are scanned. Wrapped example: with 10 points, start 7 and end 2
		// give 10 - 7 + 1 + 2 = 6, and the scan covers 8, 9, 0 and 1.
		if (nIndexEnd > nIndexStart) {
			nSegmentCount = nIndexEnd - nIndexStart + 1;
		} else {
			nSegmentCount = nCount - nIndexStart + 1 + nIndexEnd;
		}
		// A count of two or less returns null before any distance is measured.
		if (nSegmentCount <= 2) {
			return returnVal;
		}

		PointF ptStart;
		PointF ptEnd;

		ptStart = ptList.get(nIndexStart);
		ptEnd = ptList.get(nIndexEnd);

		// The new FitOptions' starting tolerance acts as the floor: only a point farther than it
		// replaces the stored index.
		FitOptions opt = new FitOptions();
		if (nIndexEnd > nIndexStart) {
			for (nIndex = nIndexStart + 1; nIndex < nIndexEnd; nIndex++) {
				fTemp = GeometryUtils.pointLineDistance(ptStart,
						ptEnd,
						ptList.get(nIndex));
				if (fTemp > opt.getTolerance()) {
					opt.setTolerance(fTemp);
					opt.setMode(nIndex);
				}
			}
		} else {
			for (nIndex = nIndexStart + 1; nIndex < nCount; nIndex++) {
				fTemp = GeometryUtils.pointLineDistance(ptStart,
						ptEnd,
						ptList.get(nIndex));
				if (fTemp > opt.getTolerance()) {
					opt.setTolerance(fTemp);
					opt.setMode(nIndex);
				}
			}
			for (nIndex = 0; nIndex < nIndexEnd; nIndex++) {
				fTemp = GeometryUtils.pointLineDistance(ptStart,
						ptEnd,
						ptList.get(nIndex));
				if (fTemp > opt.getTolerance()) {
					opt.setTolerance(fTemp);
					opt.setMode(nIndex);
				}
			}
		}

		// Plain chord length: the false flag asks for the distance itself, while the true form
		// used in getSegmentPointsArray gives its square.
		float fDist = GeometryUtils.pointDistance(ptStart, ptEnd, false);

		// Either test splits the segment. With a chord of 200 and a ratio of 0.15 the relative
		// limit is 30, so a bulge of 35 splits even if nDeviation is larger; a bulge beyond
		// nDeviation splits a short chord too.
		if (opt.getTolerance() > fDist * fRatio ||
		opt.getTolerance() > nDeviation) {
			returnVal = opt;
		}

		return returnVal;
	}
	
	/**
	 * Recognizes the shape, then renders it again with the requested rounding. Recognition leaves
	 * AUTO in the cached parameters' mCropStyle with rounding on; getSmartClipPath then restores
	 * the crop style and applies bRounding. A stroke that no pass accepts gives -1, which
	 * getSmartClipPath rejects, so null is returned.
	 */
	public SmartClipInfo getSmartClipInfo(boolean bRounding) {
		int nShape = recognizeSmartClipShape();
		
		Path path = getSmartClipPath(nShape, bRounding);
		if (path == null) {
			return null;
		} else {
			return new SmartClipInfo(path, nShape);
		}
	}

	/**
	 * Renders one shape with explicit rounding, which also stays stored in that shape's cached
	 * parameters.
	 */
	public Path getSmartClipPath(int nShape, boolean bRounding) {
		SmartClipParameter parameter = getCustomSmartClipParameter(nShape, bRounding);

		if (parameter == null) {
			Log.e(TAG, "Invalid Smart Clip Shape : " + nShape);
			return null;
		} else {
			return getEnhancedPath(parameter);
		}
	}

	/**
	 * Renders with whatever rounding the cached parameters currently hold.
	 */
	public Path getSmartClipPath(int nShape) {
		SmartClipParameter parameter = getCustomSmartClipParameter(nShape);
		Path pathShape = null;

		if (parameter == null) {
			Log.e(TAG, "Invalid Smart Clip Shape : " + nShape);
			return null;
		} else {
			pathShape = getEnhancedPath(parameter);
		}

		return pathShape;
	}
	

	/**
	 * Tries three passes in order, each with a different shape's cached parameters but with
	 * mCropStyle forced to AUTO, so getEnhancedPath classifies instead of forcing a fallback
	 * shape. A pass counts only when the path is non-null and mDetectSmartShape names that pass's
	 * shape. The last pass accepts any path and reports POLYGON or, otherwise, COMBIND.
	 */
	public int recognizeSmartClipShape() {
		int nShape = -1;

		// Check Ellipse
		SmartClipParameter parameter = getCustomSmartClipParameter(SMART_CLIP_SHAPE_ELLIPSE, true);
		// The forced style persists in the cached object until the next
		// getCustomSmartClipParameter call resets it.
		parameter.mCropStyle = SMART_CLIP_SHAPE_AUTO;
		Path path = getEnhancedPath(parameter);

		if (path != null) {
			// With the ELLIPSE settings, a failed fit falls through to the corner analysis and may
			// report RECT or another shape; only an ELLIPSE result is accepted here.
			if(parameter.mDetectSmartShape == SMART_CLIP_SHAPE_ELLIPSE){
				nShape = SMART_CLIP_SHAPE_ELLIPSE;
			}
		}

		if(nShape == -1){
			// Check Rect
			parameter = getCustomSmartClipParameter(SMART_CLIP_SHAPE_RECT, true);
			parameter.mCropStyle = SMART_CLIP_SHAPE_AUTO;
			path = getEnhancedPath(parameter);
	
			if (path != null) {
				if(parameter.mDetectSmartShape == SMART_CLIP_SHAPE_RECT){
					nShape = SMART_CLIP_SHAPE_RECT;
				}
			}
		}

		// The AUTO pass labels everything that is not a polygon as COMBIND, including an ellipse
		// or rectangle that this pass itself detected.
		if(nShape == -1){
			// Check Polygon and Combinded Shape
			parameter = getCustomSmartClipParameter(SMART_CLIP_SHAPE_AUTO, true);
			parameter.mCropStyle = SMART_CLIP_SHAPE_AUTO;
			path = getEnhancedPath(parameter);
	
			if (path != null) {
				if(parameter.mDetectSmartShape == SMART_CLIP_SHAPE_POLYGON){
					nShape = SMART_CLIP_SHAPE_POLYGON;
				} else {
					nShape = SMART_CLIP_SHAPE_COMBIND;
				}
			}
		}

		return nShape;
	}

	/**
	 * Runs the whole pipeline on mPoints with one parameter set. The stages are optional end
	 * trimming, ellipse fitting for AUTO and ELLIPSE, then neighbor distances, turning angles and
	 * knee points, and finally either averaging (OUTLINE_ENHANCE) or segment splitting, snapping
	 * and classification. It writes the detected kind to parameter.mDetectSmartShape whenever it
	 * builds a shaped result, so the parameter is both input and output. Returns null when a stage
	 * cannot proceed.
	 */
	protected Path getEnhancedPath(SmartClipParameter parameter) {
		// point degree
		int argDegreeMaxNeighborPointNum = parameter.mDegreeMaxNeighborPointNum;
		float fDegreeMinNeighborDistance = parameter.mDegreeMinNeighborDistance;
		float fFeature = parameter.mSegmentPointDegreeThreshold;
		int argSmoothPointNum = parameter.mSmoothPointNum;
		boolean argbTrim = parameter.mbTrim;
		int argTrimDist = parameter.mTrimDistance;
		boolean argbLoop = parameter.mbCircular;

		int nCropStyle = parameter.mCropStyle;
		// path round
		int nRoundDist = 0;
		// Without rounding the distance stays 0. That makes makePath_Third draw sharp corners and
		// turns off the too-close check in getSegmentPointsArray.
		if (parameter.mbRounding) {
			nRoundDist = parameter.mRoundingDistance;
		}

		// point align
		boolean bAlign = parameter.mbAlignedShape;
		int nMagnetSize = parameter.mAlignDistance;

		// line estimation
		boolean bCurve = parameter.mbLinearShape;
		// Percent settings become fractions here; for example, 15 becomes 0.15 of the chord length
		// in findFarthestPoint.
		float fRatio = parameter.mCurveDetectRatio / 100.0f;
		int nCurveDetectDistance = parameter.mCurveDetectDistance;
		int nCurveMode = parameter.mCurveEstimationMethod;

		boolean argAXES = parameter.mbEllipseDetectorAXES;
		boolean argRANSAC = parameter.mbEllipseDetectorRANSAC;

		boolean argRANSACIteratvie = parameter.mbEllipseRANSACIteratvie;
		boolean argRANSACIncludeEndPoints = parameter.mbEllipseRANSACIncludeEndPoints;
		boolean argRANSACMinimizeErrorStrategy = parameter.mbEllipseRANSACMinimizeErrorStrategy;

		float fEllipseInlierError = parameter.mEllipseDetectAverageErrorRatio / 100.0f;
		float fCompleteness = parameter.mEllipseDetectCompleteness / 100.0f;

		Path pathReturn = null;

		ArrayList<PointF> ptPointSrc = null;

		// Trimming builds a new list when the stroke ends are close; otherwise it returns mPoints
		// itself.
		if (argbTrim) {
			ptPointSrc = getTrimmedPoints(mPoints, argTrimDist);
		} else {
			ptPointSrc = mPoints;
		}

		/* Ellipse */
		if ((nCropStyle == SMART_CLIP_SHAPE_AUTO) || (nCropStyle == SMART_CLIP_SHAPE_ELLIPSE)) {
			// inlierThreshold and useUniformFirst are fixed here rather than read from the
			// parameter; only the endpoint, iteration and selection choices come from it.
			RansacOptions ransacOpt = new RansacOptions();
			ransacOpt.useUniformFirst = true;
			ransacOpt.keepEndpoints = argRANSACIncludeEndPoints;
			ransacOpt.adaptiveIterations = argRANSACIteratvie;
			ransacOpt.inlierThreshold = 10.0f;
			ransacOpt.selectionMode = argRANSACMinimizeErrorStrategy ? 0 : 1;
			// The AXES result has to beat the accepted RANSAC error, or the threshold when RANSAC failed
			float fMaxError = fEllipseInlierError;
			EllipseFit ransacFit = null;
			EllipseFit axesFit = null;
			if (argRANSAC) {
				// With limits of 0.10 and 0.80, a kept RANSAC fit with error 0.06 means an AXES
				// fit must reach an error below 0.06 to replace it.
				ransacFit = EllipseFitter.fitRansac(ptPointSrc, ransacOpt, true);
				if (ransacFit != null) {
					float fError = ransacFit.getError();
					float fFitCompleteness = ransacFit.getCompleteness();
					if ((fError < fEllipseInlierError) && (fFitCompleteness > fCompleteness)) {
						fMaxError = fError;
					} else {
						ransacFit = null;
					}
				}
			}

			// AXES replaces the kept RANSAC fit only when it passes both tests. In every other
			// case axesFit ends up holding the RANSAC fit or null, so from here on the variable
			// means the chosen fit.
			if (argAXES) {
				axesFit = EllipseFitter.fitFromPoints(ptPointSrc, true);
				if (axesFit != null) {
					float fError = axesFit.getError();
					float fFitCompleteness = axesFit.getCompleteness();
					if (!((fError < fMaxError) && (fFitCompleteness > fCompleteness))) {
						axesFit = ransacFit;
					}
				} else {
					axesFit = ransacFit;
				}
			} else {
				axesFit = ransacFit;
			}
			// An accepted fit becomes a single closed entry, which makePath_Third draws as an
			// elliptical arc; rounding has no effect on it.
			if (axesFit != null) {
				ArrayList<EllipseResult> segmentPointArray = makeEllipseSegmentInfoArray(axesFit);
				pathReturn = makePath_Third(segmentPointArray, nRoundDist, argbLoop);
				parameter.mDetectSmartShape = SMART_CLIP_SHAPE_ELLIPSE;

				return pathReturn; // Return Ellipse!
			} else if (nCropStyle == SMART_CLIP_SHAPE_ELLIPSE) {
				if (mbForceGenerateShape) {
					// The bounding-box ellipse. If fitToBounds gives null, the helpers pass null
					// through and the method returns null even though mDetectSmartShape was set.
					ransacFit = EllipseFitter.fitToBounds(ptPointSrc);
					ArrayList<EllipseResult> segmentPointArray = makeEllipseSegmentInfoArray(ransacFit);

					pathReturn = makePath_Third(segmentPointArray, nRoundDist, argbLoop);
					parameter.mDetectSmartShape = SMART_CLIP_SHAPE_ELLIPSE;
					return pathReturn; // Return Ellipse!
				}
				return null;
			}
		}

		ArrayList<Float> pfPointDist = null;
		ArrayList<PointF> ptPointAve = null;
		ArrayList<PointF> ptPointRound = null;
		ArrayList<Float> pfPointDegree = null;
		ArrayList<Integer> pnKneeFlag = null;
		ArrayList<EllipseResult> segmentPointArray = null;

		/* pfPointDist & pfPointDegree */
		pfPointDist = getNeighborDistances(ptPointSrc, argbLoop/* bLoop */, ENHANCE_SPEED/* bEnhanceSpeed */);
		int nDegreemindist = (int) GeometryUtils.scaleDistance(fDegreeMinNeighborDistance, false);
		// Turning angle at each point, between the vector from a backward neighbor and the vector
		// to a forward neighbor; the neighbors are chosen by point count and accumulated distance.
		// The true flag keeps magnitudes only, so left and right turns rank alike.
		pfPointDegree = getPointsDegree(ptPointSrc, pfPointDist, argDegreeMaxNeighborPointNum, nDegreemindist,
				argbLoop/* bLoop */,
				true);

		// This null happens only when mDegreeMaxNeighborPointNum is below 1.
		if (pfPointDegree == null) {
			return pathReturn;
		}

		/* pnKneeFlag */
		pnKneeFlag =
				getKneePoints(pfPointDegree, pfPointDist, nDegreemindist, fFeature, argbLoop/* bLoop */);
		if (pnKneeFlag == null) {
			return pathReturn;
		}
		// Must run before the segment or averaging stages. It demotes the weaker of two knees
		// closer than the minimum distance to -1, and every later consumer treats only exactly 1
		// as a knee.
		removeNearKneePoints(pnKneeFlag, ptPointSrc, pfPointDegree, nDegreemindist);

		/* ptPointAve */
		if (nCropStyle == SMART_CLIP_OUTLINE_ENHANCE) {
			// Outline mode smooths every non-knee point by averaging its neighbors without
			// crossing a knee, so corners stay sharp while the jitter between them is removed.
			ptPointAve = getAveragePoints(ptPointSrc, pnKneeFlag, pfPointDist, argSmoothPointNum,
					fDegreeMinNeighborDistance, argbLoop/* bLoop */);

			// Averaging returns null when mSmoothPointNum is below 1; the raw points are drawn in
			// that case.
			ptPointRound = ptPointAve;
			if (ptPointRound == null)
				ptPointRound = ptPointSrc;

			/* pathReturn */
			pathReturn = makePath(ptPointRound, argbLoop);
		} else {
			// Knee points become segment vertices, and each segment is split at its farthest point
			// until it is flat enough for fRatio and mCurveDetectDistance.
			segmentPointArray =
					getSegmentPointsArray(ptPointSrc, pnKneeFlag, fRatio, nCurveDetectDistance, bCurve, nCurveMode,
							nRoundDist);

			if (segmentPointArray == null) {
				return pathReturn;
			}

			if (bAlign) {
				// Snaps x coordinates first and then y. Each pass can delete a vertex that became
				// identical to its neighbor, so the second pass sees the reduced list.
				AlignSegmentPoint(segmentPointArray, true, nMagnetSize);
				AlignSegmentPoint(segmentPointArray, false, nMagnetSize);
			}

			if (nCropStyle == SMART_CLIP_SHAPE_AUTO) {
				// The rectangle is tested first because every rectangle also passes isPolygon;
				// mAlignDistance doubles as the per-edge tolerance.
				if (isRect(segmentPointArray, parameter.mAlignDistance)) {
					/* Rect */
					parameter.mDetectSmartShape = SMART_CLIP_SHAPE_RECT;
				} else if (isPolygon(segmentPointArray)) {
					/* Polygon */
					parameter.mDetectSmartShape = SMART_CLIP_SHAPE_POLYGON;
				} else {
					/* Combind */
					parameter.mDetectSmartShape = SMART_CLIP_SHAPE_COMBIND;
				}
				pathReturn = makePath_Third(segmentPointArray, nRoundDist, argbLoop/* bLoop */);
			} else if (nCropStyle == SMART_CLIP_SHAPE_RECT) {
				if (isRect(segmentPointArray, parameter.mAlignDistance)) {
					parameter.mDetectSmartShape = SMART_CLIP_SHAPE_RECT;
					pathReturn = makePath_Third(segmentPointArray, nRoundDist, argbLoop/* bLoop */);
				} else {
					// Forced fallback: the four bounding-box corners of the trimmed points replace
					// the detected vertices.
					if (mbForceGenerateShape) {
						RectF rtBounds = PointListUtils.boundingRect(ptPointSrc);
						segmentPointArray = makeRectSegmentInfoArray(rtBounds);
						pathReturn = makePath_Third(segmentPointArray, nRoundDist, argbLoop);
						parameter.mDetectSmartShape = SMART_CLIP_SHAPE_RECT;
					}
				}
			} else if (nCropStyle == SMART_CLIP_SHAPE_POLYGON) {
				parameter.mDetectSmartShape = SMART_CLIP_SHAPE_POLYGON;
				pathReturn = makePath_Third(segmentPointArray, nRoundDist, argbLoop/* bLoop */);
			} else if (nCropStyle == SMART_CLIP_SHAPE_COMBIND) {
				parameter.mDetectSmartShape = SMART_CLIP_SHAPE_COMBIND;
				pathReturn = makePath_Third(segmentPointArray, nRoundDist, argbLoop/* bLoop */);
			} else {
				// Any other style leaves the path null.
				Log.e(TAG, "Undefined Style");
			}
		}

		return pathReturn;
	}

	/**
	 * Wraps a fit as the single entry makePath_Third expects. closed selects its arc branch,
	 * enabled false keeps it out of the corner branches, and flipped true makes isPolygon and
	 * isRect reject it. Index -1 marks an entry not tied to a source point.
	 */
	protected ArrayList<EllipseResult> makeEllipseSegmentInfoArray(EllipseFit fit) {
		if (fit == null || fit.getCenter() == null)
			return null;

		ArrayList<EllipseResult> segmentInfoArray = new ArrayList<EllipseResult>();
		EllipseResult info = new EllipseResult();

		PointF center = fit.getCenter();
		info.center = new PointF(center.x, center.y);
		info.enabled = false;
		info.flipped = true;
		info.closed = true;
		info.ellipse = fit;
		info.index = -1;

		segmentInfoArray.add(info);

		return segmentInfoArray;
	}

	/**
	 * Four enabled corners in the order top-left, top-right, bottom-right, bottom-left, so
	 * makePath_Third draws straight edges, or rounded corners, around the rectangle. Null in gives
	 * null out.
	 */
	protected ArrayList<EllipseResult> makeRectSegmentInfoArray(RectF rtSrc) {
		if (rtSrc == null)
			return null;

		ArrayList<EllipseResult> segmentInfoArray = new ArrayList<EllipseResult>();
		PointF[] ptCoord = new PointF[4];

		ptCoord[0] = new PointF(rtSrc.left, rtSrc.top);
		ptCoord[1] = new PointF(rtSrc.right, rtSrc.top);
		ptCoord[2] = new PointF(rtSrc.right, rtSrc.bottom);
		ptCoord[3] = new PointF(rtSrc.left, rtSrc.bottom);

		for (int nIndex = 0; nIndex < 4; nIndex++) {
			EllipseResult info = new EllipseResult();
			info.center = ptCoord[nIndex];
			info.enabled = true;
			info.flipped = false;
			info.closed = false;
			info.index = -1;

			segmentInfoArray.add(info);
		}

		return segmentInfoArray;
	}

	/**
	 * Snaps one coordinate of all segment vertices. Each x (or y) becomes a one-value Art2Feature,
	 * Art2Net clusters them with fParam as vigilance, and every vertex takes its cluster's value.
	 * Nearly equal coordinates therefore become identical and edges become horizontal or vertical.
	 * Vertices are then thinned of consecutive duplicates and of a last vertex equal to the first.
	 * Returns false as soon as a vertex finds no cluster, after earlier vertices were already
	 * moved.
	 */
	protected boolean AlignSegmentPoint(ArrayList<EllipseResult> segmentPoint, boolean bUseX, float fParam) {
		boolean bResult = false;

		int nPointCount = segmentPoint.size();

		Art2Feature[] sample = new Art2Feature[nPointCount];

		for (int nSampleIndex = 0; nSampleIndex < nPointCount; nSampleIndex++) {
			sample[nSampleIndex] = new Art2Feature();
			sample[nSampleIndex].setSize(1);

			for (int nDimension = 0; nDimension < 1; nDimension++) {
				EllipseResult info = segmentPoint.get(nSampleIndex);
				if (bUseX) {
					sample[nSampleIndex].values[nDimension] = info.center.x;
				} else {
					sample[nSampleIndex].values[nDimension] = info.center.y;
				}

			}
		}

		Art2Net art2Net = new Art2Net();

		Art2Info info = new Art2Info();
		info.featureSize = 1;
		info.maxClusters = nPointCount;
		info.maxPatterns = nPointCount;
		info.maxIterations = 10;
		info.distanceType = 0;
		info.vigilance = fParam;
		info.maxDistance = .01f;
		info.enabled = false;
		info.verbose = false;
		info.mergeOnOverflow = false;
		info.clusterCount = 0;
		info.averageDistance = 0.0f;
		info.overflow = false;

		art2Net.init(info);

		boolean bAddPatternFailure = false;
		// With enabled and verbose both false in this info, removeEmpty and the early exit never
		// run. All ten passes therefore run, unless addPattern refuses a sample, which ends
		// training at once.
		for (int nIteration = 0; nIteration < info.maxIterations; nIteration++) {
			art2Net.resetClusters();
			for (int i = 0; i < nPointCount; i++) {
				if (!art2Net.addPattern(sample[i], i)) {
					bAddPatternFailure = true;
					break;
				}
			}
			if (bAddPatternFailure) {
				break;
			}
			if (info.enabled) {
				art2Net.removeEmpty();
			}
			if (info.verbose && art2Net.averageDistance() <= art2Net.info.maxDistance) {
				break;
			}
		}

		for (int nIndex = 0; nIndex < nPointCount; nIndex++) {
			// Cluster values are written back in place into the segment entries' center objects.
			MatchResult result = art2Net.findNearest(sample[nIndex]);
			if ((result == null) || (result.clusterIndex == -1)) {
				return bResult;
			} else {
				EllipseResult info2 = segmentPoint.get(nIndex);

				if (bUseX) {
					info2.center.x = art2Net.clusters[result.clusterIndex].centroid.values[0];
				} else {
					info2.center.y = art2Net.clusters[result.clusterIndex].centroid.values[0];
				}

			}
		}

		// Decrementing after a removal re-checks the same position against its new neighbor: after
		// snapping, (10,5), (10,5), (40,5) loses its second entry.
		for (int nIndex = 1; nIndex < segmentPoint.size(); nIndex++) {
			PointF ptPrev = segmentPoint.get(nIndex - 1).center;
			PointF ptCurrent = segmentPoint.get(nIndex).center;
			if (ptPrev.x == ptCurrent.x && ptPrev.y == ptCurrent.y) {
				Log.i(TAG, "Remove Redundant Point");
				segmentPoint.remove(nIndex);
				nIndex--;
			}
		}

		// The outline is cyclic, so a last vertex equal to the first is also redundant.
		int nPointNum = segmentPoint.size();
		if (nPointNum > 1) {
			PointF ptFirst = segmentPoint.get(0).center;
			PointF ptLast = segmentPoint.get(nPointNum - 1).center;
			if (ptFirst.x == ptLast.x && ptFirst.y == ptLast.y) {
				Log.i(TAG, "Remove Redundant Point(Last)");
				segmentPoint.remove(nPointNum - 1);
			}
		}

		art2Net.reset();
		bResult = true;

		return bResult;
	}

	/**
	 * Applies the same clustering as AlignSegmentPoint to plain points, moving the given PointF
	 * objects in place; no duplicates are removed.
	 */
	protected boolean getAlignPoint(ArrayList<PointF> ptSrc, boolean bUseX, float fParam) {
		boolean bResult = false;

		int nPointCount = ptSrc.size();

		Art2Feature[] sample = new Art2Feature[nPointCount];

		for (int nSampleIndex = 0; nSampleIndex < nPointCount; nSampleIndex++) {
			sample[nSampleIndex] = new Art2Feature();
			sample[nSampleIndex].setSize(1);

			for (int nDimension = 0; nDimension < 1; nDimension++) {
				if (bUseX) {
					sample[nSampleIndex].values[nDimension] = ptSrc.get(nSampleIndex).x;
				} else {
					sample[nSampleIndex].values[nDimension] = ptSrc.get(nSampleIndex).y;
				}
			}
		}

		Art2Net art2Net = new Art2Net();

		Art2Info info = new Art2Info();
		info.featureSize = 1;
		info.maxClusters = nPointCount;
		info.maxPatterns = nPointCount;
		info.maxIterations = 10;
		info.distanceType = 0;
		info.vigilance = fParam;
		info.maxDistance = .01f;
		info.enabled = false;
		info.verbose = false;
		info.mergeOnOverflow = false;
		info.clusterCount = 0;
		info.averageDistance = 0.0f;
		info.overflow = false;

		art2Net.init(info);

		boolean bAddPatternFailure = false;
		for (int nIteration = 0; nIteration < info.maxIterations; nIteration++) {
			art2Net.resetClusters();
			for (int i = 0; i < nPointCount; i++) {
				if (!art2Net.addPattern(sample[i], i)) {
					bAddPatternFailure = true;
					break;
				}
			}
			if (bAddPatternFailure) {
				break;
			}
			if (info.enabled) {
				art2Net.removeEmpty();
			}
			if (info.verbose && art2Net.averageDistance() <= art2Net.info.maxDistance) {
				break;
			}
		}

		for (int nIndex = 0; nIndex < nPointCount; nIndex++) {
			MatchResult result = art2Net.findNearest(sample[nIndex]);
			if ((result == null) || (result.clusterIndex == -1)) {
				return bResult;
			} else {
				PointF ptAlign = ptSrc.get(nIndex);

				if (bUseX) {
					ptAlign.x = art2Net.clusters[result.clusterIndex].centroid.values[0];
				} else {
					ptAlign.y = art2Net.clusters[result.clusterIndex].centroid.values[0];
				}

			}
		}

		art2Net.reset();
		bResult = true;

		return bResult;
	}

	/**
	 * Delegates to cross-point trimming; the int distance is widened to float.
	 */
	protected ArrayList<PointF> getTrimmedPoints(ArrayList<PointF> ptSrcArray, int fTrimDist) {
		ArrayList<PointF> ptReturnArray = null;

		ptReturnArray = trimPointsByCrossPoint(ptSrcArray, fTrimDist);

		return ptReturnArray;
	}

	/**
	 * Turns knee flags into an ordered cyclic list of EllipseResult vertices that carry their
	 * source index. It then splits every vertex pair, including last to first, at its farthest
	 * source point until findFarthestPoint finds no point worth splitting. Requires exactly one
	 * flag per point and at least two points; otherwise it returns null. In makePath_Third,
	 * enabled entries become corners and disabled ones become curve control points; flipped marks
	 * a point computed by BezierUtils rather than taken from the stroke.
	 */
	protected ArrayList<EllipseResult> getSegmentPointsArray(ArrayList<PointF> ptSrcArray,
			ArrayList<Integer> pnKneeFlag, float fRatio, int nPointDistance, boolean bCurve, int nCurveMode,
			int nRoundDist) {
		ArrayList<EllipseResult> segmentPointArray = null;

		if (ptSrcArray == null || pnKneeFlag == null)
			return null;

		int nSrcIndexCount = pnKneeFlag.size();
		if (nSrcIndexCount <= 0)
			return null;

		int nSrcCount = ptSrcArray.size();
		if (nSrcIndexCount != nSrcCount) {
			Log.e(TAG, "The size of result knee point is different");
			return null;
		}

		if (nSrcCount >= 2) {
			segmentPointArray = new ArrayList<EllipseResult>();
		} else {
			return null;
		}
		for (int nIndex = 0; nIndex < nSrcIndexCount; nIndex++) {
			// Only exactly 1 counts; knees demoted to -1 by removeNearKneePoints are left out.
			if (1 == pnKneeFlag.get(nIndex)) {
				PointF ptCurrent = ptSrcArray.get(nIndex);
				EllipseResult info = new EllipseResult();
				info.center = new PointF(ptCurrent.x, ptCurrent.y);
				info.enabled = true;
				info.index = nIndex;
				segmentPointArray.add(info);
			}
		}

		// The BezierUtils path is used only when split points would be curves (bCurve false) and
		// mCurveDetectDistance is exactly 1.
		boolean bEnabled = (!bCurve && nPointDistance == 1);

		// With no knee the outline still needs two vertices: index 0 and the middle point, for
		// example 0 and 20 for 40 points.
		if (segmentPointArray.size() == 0) {
			PointF ptCurrent = ptSrcArray.get(0);
			EllipseResult info = new EllipseResult();
			info.center = new PointF(ptCurrent.x, ptCurrent.y);
			info.enabled = bCurve;
			info.index = 0;
			segmentPointArray.add(info);

			int nIndex = nSrcCount / 2;
			ptCurrent = ptSrcArray.get(nIndex);
			info = new EllipseResult();
			info.center = new PointF(ptCurrent.x, ptCurrent.y);
			if (bEnabled)
				info.enabled = true;
			else
				info.enabled = bCurve;
			info.index = nIndex;
			segmentPointArray.add(info);

			Log.w(TAG, "Knee point is 0, add 2 points(0," + nIndex + ")");
		} else if (segmentPointArray.size() == 1) {
			int nIndex = segmentPointArray.get(0).index;
			nIndex = nSrcCount / 2 + nIndex;
			if (nIndex >= nSrcCount) {
				nIndex -= nSrcCount;
			}
			PointF ptCurrent = ptSrcArray.get(nIndex);
			EllipseResult info = new EllipseResult();
			info.center = new PointF(ptCurrent.x, ptCurrent.y);
			if (bEnabled)
				info.enabled = true;
			else
				info.enabled = bCurve;
			info.index = nIndex;
			segmentPointArray.add(info);
			Log.w(TAG, "Knee point is 1(" + segmentPointArray.get(0).index + "), add another points(" + nIndex
					+ ")");
		}

		int nKneeCount = segmentPointArray.size();
		// Squared so it can be compared with the squared distances pointDistance returns for a
		// true flag. A rounding distance of 10 gives 100, so a split point 8 units from an end
		// (64) is skipped.
		float fRoundDistSquare = nRoundDist * nRoundDist;
		int nIndex = 0;
		// nIndex advances when a segment needs no split or its split is skipped. After an ordinary
		// split it stays put, so the shortened segment from the current vertex to the new point is
		// tested again. After a BezierUtils insert it jumps past the new point.
		while (nIndex < nKneeCount) {

			EllipseResult infoCurrent = segmentPointArray.get(nIndex);
			EllipseResult infoNext;

			// The last vertex pairs with the first, so the closing segment usually has an end
			// index below its start index, and findFarthestPoint scans across the list end.
			if (nIndex + 1 >= nKneeCount) {
				infoNext = segmentPointArray.get(0);
			} else {
				infoNext = segmentPointArray.get(nIndex + 1);
			}

			int nStart = infoCurrent.index;
			int nEnd = infoNext.index;

			// GetDivideCurve
			FitOptions option = null;
			option = findFarthestPoint(ptSrcArray, nStart, nEnd, fRatio, nPointDistance);
			if (option != null) {
				PointF ptCurrent = ptSrcArray.get(option.getMode());

				// A split point within the rounding distance of either end is not inserted; the
				// segment stays whole and the loop moves on.
				if (nRoundDist > 0) {
					if (GeometryUtils.pointDistance(ptCurrent, ptSrcArray.get(nStart), true) < fRoundDistSquare) {
						Log.w(TAG, "Detected curve point is too close. Skip!");
						nIndex++;
						continue;
					}

					if (GeometryUtils.pointDistance(ptCurrent, ptSrcArray.get(nEnd), true) < fRoundDistSquare) {
						Log.w(TAG, "Detected curve point is too close. Skip!");
						nIndex++;
						continue;
					}
				}
				EllipseResult info = new EllipseResult();
				if (bCurve)
					info.enabled = true;
				else
					info.enabled = false;
				// Recomputed on every split because the branches below clear it for strongly bent
				// segments.
				bEnabled = (!bCurve && nPointDistance == 1);
				if (bEnabled) {
					float fTolerance = option.getTolerance();
					// A strong bend becomes a corner instead of a control point: with a chord of
					// 90 the limit is 90 × 0.33 = 29.7, so a bulge of 35 sets enabled. Failing
					// that, a bulge above twice nPointDistance (above 2, since this branch needs
					// nPointDistance 1) does the same.
					if (fTolerance > GeometryUtils.pointDistance(
							ptSrcArray.get(nStart),
							ptSrcArray.get(nEnd), false) * 0.33f) {
						bEnabled = false;
						info.enabled = true;
					} else {
						if (fTolerance > nPointDistance * 2) {
							bEnabled = false;
							info.enabled = true;
						}
					}
				}

				if (bEnabled) {
					// Asks BezierUtils for a control point over the source points from nStart to
					// nEnd; 50.0f is passed through as it stands.
					BezierUtils.CenterStats ctrlInfo =
							BezierUtils.computeCenterStats(ptSrcArray, nStart, nEnd, 50.0f);

					// Without a control point the segment is left unsplit.
					if (ctrlInfo == null) {
						Log.w(TAG, "Cannot get the control point of the curve");
						nIndex++;
						continue;
					}

					// A deviation under 300 accepts the computed control point, marked flipped,
					// and skips past it. Otherwise the stroke point itself is inserted and the
					// shortened segment is examined again.
					if (ctrlInfo.getDeviation() < 300) {
						PointF ptControl = ctrlInfo.getCenter();
						info.flipped = true;
						info.center = new PointF(ptControl.x, ptControl.y);
						info.index = option.getMode();
						segmentPointArray.add(nIndex + 1, info);
						nKneeCount = segmentPointArray.size();
						nIndex = nIndex + 2;
					} else {
						// the shortened segment is examined again
						info.center = new PointF(ptCurrent.x, ptCurrent.y);
						info.index = option.getMode();
						segmentPointArray.add(nIndex + 1, info);
						nKneeCount = segmentPointArray.size();
					}
				} else {
					// the shortened segment is examined again
					info.center = new PointF(ptCurrent.x, ptCurrent.y);
					info.index = option.getMode();
					segmentPointArray.add(nIndex + 1, info);
					nKneeCount = segmentPointArray.size();
				}
			} else {
				nIndex++;
			}
		}

		return segmentPointArray;
	}

	/**
	 * Marks each point whose turning angle is at least the threshold and is a local peak. The
	 * point must rise above the previous point's angle and, unless it is the last point, be
	 * followed by a lower one. Equal neighbors keep the rise or fall state from before, so a
	 * plateau inherits the last trend. Open strokes flag their first and last points whenever they
	 * reach the threshold. Example with a threshold of 20: angles 10, 50, 30 flag only the 50.
	 * Returns null only for null angles.
	 */
	protected ArrayList<Integer> getKneePoints(ArrayList<Float> pfPointDeg,
			ArrayList<Float> pfPointDist, int nDist, float fSegmentPointDegreeThreshold,
			boolean bLoop) {
		if (pfPointDeg != null) {
			int nPointNum = pfPointDeg.size();
			float fPreDegree = 0.f;
			float fDegree = 0.f;
			float fNextDegree = 0.f;

			boolean bPreIncrease = false;
			boolean bNextDecrease = false;

			ArrayList<Integer> pnKneeFlag = new ArrayList<Integer>();

			for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
				fDegree = pfPointDeg.get(nIndex);
				if (fDegree < fSegmentPointDegreeThreshold) {
					pnKneeFlag.add(0);
				} else {
					if (nIndex == 0) {
						if (!bLoop) {
							pnKneeFlag.add(1);
							fPreDegree = fDegree;
							continue;
						} else {
							// When looping, the last point counts as the predecessor only if the
							// closing gap is shorter than nDist; otherwise the first point is
							// compared with 0.
							if (pfPointDist.get(0) < nDist)
								fPreDegree = pfPointDeg.get(nPointNum - 1);
							else
								fPreDegree = 0.f;

							fNextDegree = pfPointDeg.get(nIndex + 1);
						}
					} else if (nIndex == nPointNum - 1) {
						if (!bLoop) {
							pnKneeFlag.add(1);
							fPreDegree = fDegree;
							continue;
						} else {
							// The last point's successor is the first point only across a short
							// closing gap. Otherwise its own angle is used, which leaves
							// bNextDecrease unchanged.
							if (pfPointDist.get(0) < nDist)
								fNextDegree = pfPointDeg.get(0);
							else
								fNextDegree = pfPointDeg.get(nPointNum - 1);
						}
					} else {
						fNextDegree = pfPointDeg.get(nIndex + 1);
					}

					if (fDegree - fPreDegree > 0)
						bPreIncrease = true;
					else if (fDegree - fPreDegree < 0)
						bPreIncrease = false;

					if (fNextDegree - fDegree < 0)
						bNextDecrease = true;
					else if (fNextDegree - fDegree > 0)
						bNextDecrease = false;

					if (bPreIncrease) {
						if (!(nIndex != nPointNum - 1 && (!bNextDecrease))) {
							pnKneeFlag.add(1);
						} else {
							pnKneeFlag.add(0);
						}
					} else {
						pnKneeFlag.add(0);
					}
				}

				// Updated for points below the threshold as well, so the next comparison uses the
				// real predecessor.
				fPreDegree = fDegree;
			}

			return pnKneeFlag;
		}

		return null;

	}

	/**
	 * Walks the knees in order and compares each with the last surviving one, demoting the weaker
	 * of any pair closer than nDist to -1; the survivor becomes the next comparison partner. A
	 * final comparison between the last survivor and the first knee covers the cyclic seam. Always
	 * returns true.
	 */
	protected boolean removeNearKneePoints(ArrayList<Integer> pnKneeFlag, ArrayList<PointF> ptSrc,
			ArrayList<Float> pfPointDeg, int nDist) {
		int nPointNum = pnKneeFlag.size();

		int nPreIndex = -1;
		int nFirstIndex = -1;
		for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
			if (pnKneeFlag.get(nIndex) == 1) {
				if (nPreIndex == -1) {
					if (nFirstIndex == -1) {
						nPreIndex = nIndex;
						nFirstIndex = nIndex;
					} else {
						nPreIndex = nIndex;
					}
				} else {
					nPreIndex = pickNearKneePoint(pnKneeFlag, ptSrc, pfPointDeg, nDist, nPreIndex, nIndex);
				}
			}
		}

		if (nPreIndex != -1 && nPreIndex != nFirstIndex)
			pickNearKneePoint(pnKneeFlag, ptSrc, pfPointDeg, nDist, nPreIndex, nFirstIndex);

		return true;
	}

	/**
	 * Returns the index that survives. Within nDist the lower angle loses, and on a tie the later
	 * point loses. Example: angles 40 at nPreIndex and 60 at nIndex, 5 apart with nDist 10, mark
	 * nPreIndex -1 and return nIndex.
	 */
	private int pickNearKneePoint(ArrayList<Integer> pnKneeFlag, ArrayList<PointF> ptSrc,
			ArrayList<Float> pfPointDeg, int nDist,
			int nPreIndex, int nIndex) {
		int nReturnIndex = nIndex;
		float fDist = GeometryUtils.pointDistance(ptSrc.get(nPreIndex), ptSrc.get(nIndex), false);
		if (fDist < nDist) {
			float fDeg1 = pfPointDeg.get(nPreIndex);
			float fDeg2 = pfPointDeg.get(nIndex);
			if (fDeg1 < fDeg2) {
				pnKneeFlag.set(nPreIndex, -1);
				nReturnIndex = nIndex;
			} else {
				pnKneeFlag.set(nIndex, -1);
				nReturnIndex = nPreIndex;
			}
		} else {
			nReturnIndex = nIndex;
		}
		return nReturnIndex;
	}

	/**
	 * Thin wrapper around findPreIndex that logs when no neighbor exists; bEnhanceSpeed is not
	 * consulted.
	 */
	protected int getDegreePreIndex(int argIndex, ArrayList<Float> pfPointDistanceSquared, int argNeighborhoodPoints,
			float argMinPointsDist, boolean argbLoop, boolean bEnhanceSpeed) {
		int nRet = -1;

		nRet = findPreIndex(argIndex, pfPointDistanceSquared, argNeighborhoodPoints, argMinPointsDist, argbLoop);
		if (nRet == -1) {
			Log.w(TAG, "degree[" + argIndex + "] : 0 " + "(preIndex==-1)");
		}

		return nRet;
	}

	/**
	 * Forward counterpart of getDegreePreIndex.
	 */
	protected int getDegreeNextIndex(int argIndex, ArrayList<Float> pfPointDistanceSquared, int argNeighborhoodPoints,
			float argMinPointsDist, boolean argbLoop, boolean bEnhanceSpeed) {
		int nRet = -1;

		nRet = findNextIndex(argIndex, pfPointDistanceSquared, argNeighborhoodPoints, argMinPointsDist, argbLoop);
		if (nRet == -1) {
			Log.w(TAG, "degree[" + argIndex + "] : 0 " + "(nextIndex==-1)");
		}

		return nRet;
	}

	/**
	 * Trims an almost-closed stroke. When its ends lie closer than fTrimDist, it drops leading
	 * points that stay within half that distance of the first point and trailing points within a
	 * quarter of it of the last point, then appends the midpoint of the two ends. Trimming only
	 * happens when it removes fewer than half the points at the front and a quarter at the back.
	 * Ends that are farther apart return the source list itself, not a copy.
	 */
	protected ArrayList<PointF> trimPoints(ArrayList<PointF> ptSrcArray, float fTrimDist) {
		ArrayList<PointF> ptReturnArray;
		ptReturnArray = new ArrayList<PointF>();

		for (int i = 0; i < ptSrcArray.size(); i++) {
			ptReturnArray.add(new PointF(ptSrcArray.get(i).x, ptSrcArray.get(i).y));
		}

		if (ptSrcArray.size() <= 0)
			return ptReturnArray;

		PointF ptFirst = ptReturnArray.get(0);
		PointF ptLast = ptReturnArray.get(ptReturnArray.size() - 1);

		float fDistance =
				(float) Math.sqrt((ptFirst.x - ptLast.x) * (ptFirst.x - ptLast.x)
						+ (ptFirst.y - ptLast.y) * (ptFirst.y - ptLast.y));

		if (!(fDistance < fTrimDist))
			return ptSrcArray;

		int nFirstIndex = 0;
		for (int nTrim = 0; nTrim < ptReturnArray.size(); nTrim++) {
			PointF ptTest = ptReturnArray.get(nTrim);

			fDistance =
					(float) Math.sqrt((ptFirst.x - ptTest.x) * (ptFirst.x - ptTest.x)
							+ (ptFirst.y - ptTest.y)
							* (ptFirst.y - ptTest.y));

			// The count to drop is the index of the first point beyond the limit, minus one. With
			// fTrimDist 20 and distances 0, 4, 8, 12, the limit of 10 is passed at index 3, so two
			// points are dropped. If no point passes the limit, nothing is dropped.
			if (fDistance > fTrimDist / 2.0f) {
				nFirstIndex = nTrim - 1;
				if (nFirstIndex < 0)
					nFirstIndex = 0;
				break;
			}

		}

		int nLastIndex = 0;
		for (int nTrim = 0; nTrim < ptReturnArray.size(); nTrim++) {
			PointF ptTest = ptReturnArray.get(ptReturnArray.size() - 1 - nTrim);

			fDistance =
					(float) Math.sqrt((ptLast.x - ptTest.x) * (ptLast.x - ptTest.x)
							+ (ptLast.y - ptTest.y) * (ptLast.y - ptTest.y));

			if (fDistance > fTrimDist / 4.0f) {
				nLastIndex = nTrim - 1;
				if (nLastIndex < 0)
					nLastIndex = 0;
				break;
			}
		}

		if (nFirstIndex < ptReturnArray.size() / 2 && nLastIndex < ptReturnArray.size() / 4) {
			for (int nFirst = 0; nFirst < nFirstIndex; nFirst++) {
				ptReturnArray.remove(0);
			}

			for (int nLast = 0; nLast < nLastIndex; nLast++) {
				ptReturnArray.remove(ptReturnArray.size() - 1);
			}

			ptReturnArray.add(new PointF((ptFirst.x + ptLast.x) / 2, (ptFirst.y + ptLast.y) / 2));
		}

		return ptReturnArray;
	}

	/**
	 * Trims overlapping stroke ends by direction. Within 2 × fTrimDist of each end, it first cuts
	 * up to the first flagged point. It then takes the median direction of the front and back runs
	 * and removes the leading and trailing counts whose joining chord best matches the angle
	 * between those two directions. Ends farther apart than fTrimDist return the source list
	 * itself; a side with no non-zero step returns what has been trimmed so far.
	 */
	protected ArrayList<PointF> trimPointsByAngle(ArrayList<PointF> ptSrcArray, ArrayList<Boolean> pbSegmentFlag,
			float fTrimDist) {
		ArrayList<PointF> ptReturnArray;
		ptReturnArray = new ArrayList<PointF>();

		for (int i = 0; i < ptSrcArray.size(); i++) {
			ptReturnArray.add(new PointF(ptSrcArray.get(i).x, ptSrcArray.get(i).y));
		}

		if (ptSrcArray.size() <= 0)
			return ptReturnArray;

		PointF ptFirst = ptReturnArray.get(0);
		PointF ptLast = ptReturnArray.get(ptReturnArray.size() - 1);

		float fDistance =
				(float) Math.sqrt((ptFirst.x - ptLast.x) * (ptFirst.x - ptLast.x)
						+ (ptFirst.y - ptLast.y) * (ptFirst.y - ptLast.y));

		if (!(fDistance < fTrimDist))
			return ptSrcArray;

		int nFirstIndex = 0;
		for (int nTrim = 0; nTrim < ptReturnArray.size(); nTrim++) {
			PointF ptTest = ptReturnArray.get(nTrim);

			fDistance =
					(float) Math.sqrt((ptFirst.x - ptTest.x) * (ptFirst.x - ptTest.x)
							+ (ptFirst.y - ptTest.y)
							* (ptFirst.y - ptTest.y));

			if (fDistance > fTrimDist * 2.0f) {
				nFirstIndex = nTrim - 1;
				if (nFirstIndex < 0)
					nFirstIndex = 0;
				break;
			}

		}

		int nLastIndex = 0;
		for (int nTrim = 0; nTrim < ptReturnArray.size(); nTrim++) {
			PointF ptTest = ptReturnArray.get(ptReturnArray.size() - 1 - nTrim);

			fDistance =
					(float) Math.sqrt((ptLast.x - ptTest.x) * (ptLast.x - ptTest.x)
							+ (ptLast.y - ptTest.y) * (ptLast.y - ptTest.y));

			if (fDistance > fTrimDist * 2.0f) {
				nLastIndex = nTrim - 1;
				if (nLastIndex < 0)
					nLastIndex = 0;
				break;
			}
		}

		int nFirst;
		boolean bDetect = false;
		// The front is cut only at a flagged point within the near-end run, dropping the points
		// before it.
		for (nFirst = 0; nFirst <= nFirstIndex; nFirst++) {
			if (pbSegmentFlag.get(nFirst)) {
				bDetect = true;
				break;
			}
		}

		if (bDetect) {
			for (int i = 0; i < nFirst; i++) {
				ptReturnArray.remove(0);
			}
		}

		int nLast;
		bDetect = false;
		for (nLast = 0; nLast < nLastIndex; nLast++) {
			if (pbSegmentFlag.get(pbSegmentFlag.size() - 1 - nLast)) {
				bDetect = true;
				break;
			}
		}

		if (bDetect) {
			for (int i = 0; i < nLast; i++) {
				ptReturnArray.remove(ptReturnArray.size() - 1);
			}
		}

		// Ends and run lengths are measured again against the trimmed list before the angle
		// search.
		ptFirst = ptReturnArray.get(0);
		ptLast = ptReturnArray.get(ptReturnArray.size() - 1);

		// keep the previous ranges when no point is far enough
		int nExceptionFront = nFirstIndex;
		int nExceptionLast = nLastIndex;
		for (int nTrim = 0; nTrim < ptReturnArray.size(); nTrim++) {
			PointF ptTest = ptReturnArray.get(nTrim);

			fDistance =
					(float) Math.sqrt((ptFirst.x - ptTest.x) * (ptFirst.x - ptTest.x)
							+ (ptFirst.y - ptTest.y)
							* (ptFirst.y - ptTest.y));

			if (fDistance > fTrimDist * 2.0f) {
				nExceptionFront = nTrim - 1;
				if (nExceptionFront < 0)
					nExceptionFront = 0;
				break;
			}

		}

		for (int nTrim = 0; nTrim < ptReturnArray.size(); nTrim++) {
			PointF ptTest = ptReturnArray.get(ptReturnArray.size() - 1 - nTrim);

			fDistance =
					(float) Math.sqrt((ptLast.x - ptTest.x) * (ptLast.x - ptTest.x)
							+ (ptLast.y - ptTest.y) * (ptLast.y - ptTest.y));

			if (fDistance > fTrimDist * 2.0f) {
				nExceptionLast = nTrim - 1;
				if (nExceptionLast < 0)
					nExceptionLast = 0;
				break;
			}
		}

		float fTargetAngle;
		float fAngle;
		float fMinAngle_Front;
		float fMinAngle_Last;
		fMinAngle_Front = 0;
		fMinAngle_Last = 0;

		ArrayList<Float> fTmpArray = new ArrayList<Float>();

		PointF ptCurrent;
		PointF ptNext;

		for (int i = 0; i < nExceptionFront; i++) {
			ptCurrent = ptReturnArray.get(i);
			ptNext = ptReturnArray.get(i + 1);

			// Zero-length steps have no direction and are skipped.
			if (Math.abs(ptCurrent.x - ptNext.x) < Float.MIN_NORMAL && Math.abs(ptCurrent.y - ptNext.y) < Float.MIN_NORMAL)
				continue;

			fTmpArray.add(GeometryUtils.segmentAngle(ptCurrent, ptNext, true));
		}

		if (fTmpArray.size() <= 0) {
			Log.d(TAG, "Front TmpArray size error");
			return ptReturnArray;
		}

		// Median of the front directions: an odd count takes the middle value and an even count
		// averages the middle pair, so sorted 10, 20, 40, 50 gives 30.
		Collections.sort(fTmpArray);

		if (fTmpArray.size() % 2 == 1) {
			fMinAngle_Front = fTmpArray.get(fTmpArray.size() / 2);
		} else {
			int nLow = fTmpArray.size() / 2 - 1;
			if (nLow < 0)
				nLow = 0;

			int nHigh = nLow + 1;

			if (nHigh >= fTmpArray.size()) {
				nHigh = fTmpArray.size() - 1;
			}

			fMinAngle_Front = (fTmpArray.get(nLow) + fTmpArray.get(nHigh)) / 2;
		}

		fTmpArray.clear();

		for (int i = 0; i < nExceptionLast; i++) {
			ptCurrent = ptReturnArray.get(ptReturnArray.size() - 2 - i);
			ptNext = ptReturnArray.get(ptReturnArray.size() - 1 - i);

			if (Math.abs(ptCurrent.x - ptNext.x) < Float.MIN_NORMAL && Math.abs(ptCurrent.y - ptNext.y) < Float.MIN_NORMAL)
				continue;

			fTmpArray.add(GeometryUtils.segmentAngle(ptCurrent, ptNext, true));
		}

		if (fTmpArray.size() <= 0) {
			Log.d(TAG, "Back TmpArray size error");
			return ptReturnArray;
		}

		Collections.sort(fTmpArray);

		if (fTmpArray.size() % 2 == 1) {
			fMinAngle_Last = fTmpArray.get(fTmpArray.size() / 2);
		} else {
			int nLow = fTmpArray.size() / 2 - 1;
			if (nLow < 0)
				nLow = 0;

			int nHigh = nLow + 1;
			if (nHigh < 0)
				nHigh = 0;

			if (nHigh >= fTmpArray.size()) {
				nHigh = fTmpArray.size() - 1;
			}

			fMinAngle_Last = (fTmpArray.get(nLow) + fTmpArray.get(nHigh)) / 2;
		}

		// Front direction minus back direction, kept within 0 to 360: front 10 and back 30 give
		// -20, stored as 340.
		fTargetAngle = fMinAngle_Front - fMinAngle_Last;
		if (fTargetAngle < 0) {
			fTargetAngle += 360;
		}
		Log.d(TAG, "fTargetAngle : " + fTargetAngle);

		float fMaxAngle;
		int nMinIndex;
		int nMinLast;

		nMinLast = 0;
		nMinIndex = 0;
		fMaxAngle = -1.f;
		for (int j = 0; j < nExceptionFront; j++) {
			for (int i = 0; i < nExceptionLast; i++) {
				// Angle of the candidate closing chord, from the i-th point before the end to the
				// j-th point from the start.
				fAngle = GeometryUtils.segmentAngle(
						ptReturnArray.get(ptReturnArray.size() - 1 - i),
						ptReturnArray.get(j),
						true);

				Log.d(TAG, "fAngle : " + fAngle);

				float fAngleDiff_Front = fMinAngle_Front - fAngle;
				float fAngleDiff_Back = fMinAngle_Last - fAngle;

				// Keeps whichever of the front and back differences is larger in magnitude, so a
				// candidate is judged by its worse side.
				if (Math.abs(fAngleDiff_Front) > Math.abs(fAngleDiff_Back))
					fAngle = fAngleDiff_Front;
				else
					fAngle = fAngleDiff_Back;

				Log.d(TAG, "fAngle(max) : " + fAngle);

				fAngle = GeometryUtils.angleDifference(fTargetAngle, fAngle);

				Log.d(TAG, "fDiff : " + fAngle);

				// -1 marks that no candidate has been taken yet. Afterwards the pair with the
				// smallest difference from the target wins and gives the counts to remove.
				if (fMaxAngle < 0 || fAngle < fMaxAngle) {
					fMaxAngle = fAngle;
					nMinIndex = j;
					nMinLast = i;
				}
			}
		}

		Log.d(TAG, "nMinIndex(front) : " + nMinIndex);
		Log.d(TAG, "nMinIndex(back) : " + nMinLast);

		for (int i = 0; i < nMinIndex; i++) {
			ptReturnArray.remove(0);
		}

		for (int i = 0; i < nMinLast; i++) {
			ptReturnArray.remove(ptReturnArray.size() - 1);
		}

		return ptReturnArray;
	}

	/**
	 * Trims the overlapping ends of a nearly closed stroke and joins them at a corner. If the ends
	 * are closer than fTrimDist, it keeps only the points from the last one still within fTrimDist
	 * of the start to the first one within fTrimDist of the end. It then extends the first and
	 * last steps as lines; when their intersection lies within 1.5 × fTrimDist of the midpoint of
	 * the original ends, that point is put at both ends. Ends at or beyond fTrimDist return the
	 * source list itself; lists of two or fewer points return an unchanged copy.
	 */
	protected ArrayList<PointF> trimPointsByCrossPoint(ArrayList<PointF> ptSrcArray, float fTrimDist) {
		ArrayList<PointF> ptReturnArray;
		ptReturnArray = new ArrayList<PointF>();

		for (int i = 0; i < ptSrcArray.size(); i++) {
			ptReturnArray.add(new PointF(ptSrcArray.get(i).x, ptSrcArray.get(i).y));
		}

		if (ptSrcArray.size() <= 0)
			return ptReturnArray;

		if (ptReturnArray.size() <= 2)
			return ptReturnArray; // no trimming cause less points

		PointF ptFirst = ptReturnArray.get(0);
		PointF ptLast = ptReturnArray.get(ptReturnArray.size() - 1);

		PointF ptFirst2 = ptReturnArray.get(0);
		PointF ptLast2 = ptReturnArray.get(ptReturnArray.size() - 1);

		float fDistance =
				(float) Math.sqrt((ptFirst2.x - ptLast2.x) * (ptFirst2.x - ptLast2.x)
						+ (ptFirst2.y - ptLast2.y) * (ptFirst2.y - ptLast2.y));

		if (!(fDistance < fTrimDist))
			return ptSrcArray;

		int nFirstIndex = 0;
		int nLastIndex = ptReturnArray.size() - 1;

		// check whether we must crop points or not
		for (int nTrim = 0; nTrim < ptReturnArray.size(); nTrim++) {
			PointF ptTest = ptReturnArray.get(nTrim);

			fDistance =
					(float) Math.sqrt((ptFirst2.x - ptTest.x) * (ptFirst2.x - ptTest.x)
							+ (ptFirst2.y - ptTest.y)
							* (ptFirst2.y - ptTest.y));

			// Example with fTrimDist 20: distances from the start of 0, 8, 15, 25 give a first
			// index of 2, dropping the two points that lie near the start.
			if (fDistance > fTrimDist) {
				nFirstIndex = nTrim - 1;
				if (nFirstIndex < 0)
					nFirstIndex = 0;
				break;
			}
		}

		for (int nTrim = ptReturnArray.size() - 1; nTrim >= 0; nTrim--) {
			PointF ptTest = ptReturnArray.get(nTrim);

			fDistance =
					(float) Math.sqrt((ptLast2.x - ptTest.x) * (ptLast2.x - ptTest.x)
							+ (ptLast2.y - ptTest.y) * (ptLast2.y - ptTest.y));

			if (fDistance > fTrimDist) {
				nLastIndex = nTrim + 1;
				if (nLastIndex > ptReturnArray.size() - 1)
					nLastIndex = ptReturnArray.size() - 1;
				break;
			}
		}

		// Applied only when the indices leave a forward range; otherwise the full copy continues.
		if (nFirstIndex < nLastIndex) {
			ArrayList<PointF> ptList = new ArrayList<PointF>();

			for (int i = nFirstIndex; i <= nLastIndex; i++) {
				ptList.add(ptReturnArray.get(i));
			}

			ptReturnArray = ptList;
		}

		if (ptReturnArray.size() > 2) {
			PointF ptCurrent;
			PointF ptNext;

			ptCurrent = ptReturnArray.get(0);
			ptNext = ptReturnArray.get(1);

			if (Math.abs(ptCurrent.x - ptNext.x) < Float.MIN_NORMAL && Math.abs(ptCurrent.y - ptNext.y) < Float.MIN_NORMAL) {
			}
			float fAngle1 = GeometryUtils.segmentAngle(ptCurrent, ptNext, true);

			ptCurrent = ptReturnArray.get(ptReturnArray.size() - 2);
			ptNext = ptReturnArray.get(ptReturnArray.size() - 1);

			if (Math.abs(ptCurrent.x - ptNext.x) < Float.MIN_NORMAL && Math.abs(ptCurrent.y - ptNext.y) < Float.MIN_NORMAL)
				fAngle1 = 0.0f;

			float fAngle2 = GeometryUtils.segmentAngle(ptCurrent, ptNext, true);

			if (ptReturnArray.size() == 0)
				return ptReturnArray;

			// Each end step becomes a line y = slope × x + bias, with the slope taken from the
			// tangent of its angle. Example: slopes 1 and -1 with biases 0 and 10 meet at x = (10
			// - 0) / (1 + 1) = 5, y = 5.
			float fTheta1 = (float) Math.tan(Math.toRadians(fAngle1));
			float fTheta2 = (float) Math.tan(Math.toRadians(fAngle2));

			if (Float.isNaN(fTheta1) || Float.isNaN(fTheta2)) {
				return ptReturnArray;
			}

			// Nearly equal slopes mean parallel end steps with no usable intersection, so nothing
			// is inserted.
			if (Math.abs(fTheta1 - fTheta2) > Float.MIN_NORMAL) {
				float fBias1 = ptReturnArray.get(0).y - ptReturnArray.get(0).x * fTheta1;
				float fBias2 =
						ptReturnArray.get(ptReturnArray.size() - 1).y
								- ptReturnArray.get(ptReturnArray.size() - 1).x
								* fTheta2;

				float x = (fBias2 - fBias1) / (fTheta1 - fTheta2);
				float y = x * fTheta1 + fBias1;

				// insert point if centers are close
				PointF ptCenter = new PointF((ptFirst.x + ptLast.x) / 2, (ptFirst.y + ptLast.y) / 2);

				fDistance =
						(float) Math.sqrt((ptCenter.x - x) * (ptCenter.x - x)
								+ (ptCenter.y - y)
								* (ptCenter.y - y));

				// Adding the point at both the front and the back makes the trimmed stroke start
				// and end at the same corner.
				if (fDistance < fTrimDist * 1.5f) {
					ptReturnArray.add(0, new PointF(x, y));
					ptReturnArray.add(new PointF(x, y));
				}
			}
		}

		return ptReturnArray;
	}

	/**
	 * For each point, finds a backward and a forward neighbor with findPreIndex and findNextIndex
	 * and stores GeometryUtils.angleBetween of the incoming and outgoing vectors; with bDegree the
	 * absolute value is stored. A point lacking either neighbor gets 0, so it never reaches a
	 * positive knee threshold. nMaxPointNum below 1 returns null.
	 */
	protected ArrayList<Float> getPointsDegree(ArrayList<PointF> ptSrc, ArrayList<Float> pfPointDist, int nMaxPointNum,
			int nMinDist, boolean bLoop, boolean bDegree) {
		if (nMaxPointNum < 1)
			return null;

		int nPointNum = ptSrc.size();
		ArrayList<Float> pfPointDeg = new ArrayList<Float>();

		for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
			int nPreIndex = findPreIndex(nIndex, pfPointDist, nMaxPointNum, nMinDist, bLoop);
			if (nPreIndex == -1) {
				pfPointDeg.add(0f);
				continue;
			} else {
				int nNextIndex = findNextIndex(nIndex, pfPointDist, nMaxPointNum, nMinDist, bLoop);
				if (nNextIndex == -1) {
					pfPointDeg.add(0f);
					continue;
				} else {
					double dblDegree = GeometryUtils.angleBetween(ptSrc.get(nIndex).x - ptSrc.get(nPreIndex).x,
							ptSrc.get(nIndex).y - ptSrc.get(nPreIndex).y,
							ptSrc.get(nNextIndex).x - ptSrc.get(nIndex).x,
							ptSrc.get(nNextIndex).y - ptSrc.get(nIndex).y);

					if (bDegree)
						dblDegree = Math.abs(dblDegree);

					pfPointDeg.add((float) dblDegree);
				}
			}
		}

		return pfPointDeg;
	}

	/**
	 * Smooths non-knee points by averaging each one with neighbors found by findSafePreIndex and
	 * findSafeNextIndex, which stop before any knee. Knees, and points without a neighbor, are
	 * copied unchanged. Example: point 5 with neighbors 3 and 7 becomes the mean of points 3 to 7.
	 * The result has one entry per input point.
	 */
	protected ArrayList<PointF> getAveragePoints(ArrayList<PointF> ptSrc,
			ArrayList<Integer> pbKneeFlag,
			ArrayList<Float> pfPointDistanceSquared,
			int argAveragePoints, float argMinPointsDist, boolean argbLoop) {
		if (argAveragePoints < 1)
			return null;

		int nPointNum = ptSrc.size();
		ArrayList<PointF> ptPointAve = new ArrayList<PointF>();

		for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
			if (pbKneeFlag.get(nIndex) == 1) {
				PointF ptSrcPoint = ptSrc.get(nIndex);
				ptPointAve.add(new PointF(ptSrcPoint.x, ptSrcPoint.y));

				continue;
			}
			int preIndex = findSafePreIndex(nIndex, pbKneeFlag, pfPointDistanceSquared,
					argAveragePoints, argMinPointsDist, argbLoop);
			if (preIndex == -1) {
				Log.w(TAG, "average[" + nIndex + "] : 0 " + "(preIndex==-1)");
				PointF ptSrcPoint = ptSrc.get(nIndex);
				ptPointAve.add(new PointF(ptSrcPoint.x, ptSrcPoint.y));
				continue;
			} else {
				int nextIndex = findSafeNextIndex(nIndex, pbKneeFlag, pfPointDistanceSquared,
						argAveragePoints, argMinPointsDist, argbLoop);
				if (nextIndex == -1) {
					Log.w(TAG, "average[" + nIndex + "] : 0 " + "(nextIndex==-1)");
					PointF ptSrcPoint = ptSrc.get(nIndex);
					ptPointAve.add(new PointF(ptSrcPoint.x, ptSrcPoint.y));
					continue;
				} else {
					float fTotalX = 0;
					float fTotalY = 0;
					int nSum = 0;

					// Backward wrap: sums from preIndex to the list end, then continues from 0 up
					// to the point.
					if (preIndex > nIndex) {
						for (int nSubIndex = preIndex; nSubIndex < nPointNum; nSubIndex++) {
							PointF ptSrcPoint = ptSrc.get(nSubIndex);
							fTotalX += ptSrcPoint.x;
							fTotalY += ptSrcPoint.y;
							nSum++;
						}

						preIndex = 0;
					}

					for (int nSubIndex = preIndex; nSubIndex < nIndex; nSubIndex++) {
						PointF ptSrcPoint = ptSrc.get(nSubIndex);
						fTotalX += ptSrcPoint.x;
						fTotalY += ptSrcPoint.y;
						nSum++;

					}

					// Forward wrap: sums from 0 up to and including nextIndex, then from the point
					// to the list end.
					if (nextIndex < nIndex) {
						for (int nSubIndex = 0; nSubIndex <= nextIndex; nSubIndex++) {
							PointF ptSrcPoint = ptSrc.get(nSubIndex);
							fTotalX += ptSrcPoint.x;
							fTotalY += ptSrcPoint.y;
							nSum++;
						}

						nextIndex = nPointNum - 1;
					}

					for (int nSubIndex = nIndex; nSubIndex <= nextIndex; nSubIndex++) {
						if (nSubIndex < nPointNum) {
							PointF ptSrcPoint = ptSrc.get(nSubIndex);
							fTotalX += ptSrcPoint.x;
							fTotalY += ptSrcPoint.y;
							nSum++;
						}

					}
					PointF ptAverage = new PointF(fTotalX / nSum, fTotalY / nSum);
					ptPointAve.add(ptAverage);

				}
			}
		}

		return ptPointAve;
	}

	/**
	 * Walks backward from nIndex, adding the length of each step taken, until the sum exceeds
	 * fIntraDist or the step budget is spent, and returns the last index reached. The accumulator
	 * is an int, so the sum is truncated after each step: steps of 3.9 sum to 3, then 6. The walk
	 * takes at most one step more than nNeighborP, capped by the list size. Cyclic lists wrap to
	 * the end, while open lists stop at index 0 and return it. Null or empty input returns -1.
	 */
	protected int findPreIndex(int nIndex, ArrayList<Float> pPointList, int nNeighborP, float fIntraDist,
			boolean bCyclie) {
		int nPre = -1;
		if (pPointList == null)
			return nPre;
		int listSz = pPointList.size();
		if (listSz <= 0 || nIndex < 0)
			return nPre;
		int fIntraAcc = 0;
		int nMinIndex = nIndex - (nNeighborP > listSz - 1 ? listSz - 1 : nNeighborP);

		int cIndex = nIndex;
		while (cIndex >= nMinIndex) {
			if (cIndex - 1 < 0) {
				if (bCyclie) {
					nPre = cIndex + listSz - 1;
				} else {
					nPre = 0;
					break;
				}
			} else {
				nPre = cIndex - 1;
			}

			// Entry nPre + 1 is the length of the step just taken, from nPre to nPre + 1; at the
			// wrap it is entry 0, the closing gap.
			if (nPre + 1 >= listSz)
				fIntraAcc += pPointList.get(0);
			else
				fIntraAcc += pPointList.get(nPre + 1);

			if (fIntraAcc > fIntraDist) {
				break;
			}
			cIndex--;
		}
		return nPre;
	}

	/**
	 * Like findPreIndex, but refuses to step onto a knee (flag 1), so the window never crosses a
	 * corner. When no step is possible it returns nIndex itself instead of -1; -1 comes only from
	 * null input or an out-of-range index.
	 */
	protected int findSafePreIndex(int nIndex, ArrayList<Integer> bKneeList, ArrayList<Float> pPointList,
			int nNeighborP, float fIntraDist, boolean bCyclie) {
		int nPre = -1;
		if (bKneeList == null)
			return nPre;
		if (nIndex < 0)
			return nPre;
		if (nIndex >= bKneeList.size())
			return nPre;

		int nPointsNum = bKneeList.size();
		if (nPointsNum <= 0)
			return nPre;
		int fIntraAcc = 0;
		int nMinIndex = nIndex - (nNeighborP > nPointsNum - 1 ? nPointsNum - 1 : nNeighborP);
		int cIndex = nIndex;
		while (cIndex >= nMinIndex) {
			if (cIndex - 1 < 0) {
				if (bCyclie) {
					if (bKneeList.get(cIndex + nPointsNum - 1) == 1) {
						break;
					} else {
						nPre = cIndex + nPointsNum - 1;
					}
				} else {
					if (bKneeList.get(0) == 1) {
						break;
					} else {
						nPre = 0;
						break;
					}
				}
			} else {
				if (bKneeList.get(cIndex - 1) == 1) {
					break;
				} else {
					nPre = cIndex - 1;
				}
			}

			if (nPre + 1 >= nPointsNum)
				fIntraAcc += pPointList.get(0);
			else
				fIntraAcc += pPointList.get(nPre + 1);

			if (fIntraAcc > fIntraDist) {
				break;
			}
			cIndex--;
		}

		if (nPre == -1)
			nPre = nIndex;

		return nPre;
	}

	/**
	 * Forward counterpart of findPreIndex, taking at most nNeighborP steps, capped at size - 1.
	 * Each step adds the entry of the point reached, which is the length of that step. An open
	 * list that reaches its end returns the last index; a cyclic one wraps to 0.
	 */
	protected int findNextIndex(int nIndex, ArrayList<Float> pPointList, int nNeighborP, float fIntraDist,
			boolean bCyclie) {
		int nNext = -1;
		if (pPointList == null)
			return nNext;
		int nPointsNum = pPointList.size();
		if (nIndex < 0)
			return nNext;
		if (nPointsNum <= 0)
			return nNext;
		int fIntraAcc = 0;
		int nMaxIndex = nIndex + (nNeighborP > nPointsNum - 1 ? nPointsNum - 1 : nNeighborP);

		int cIndex = nIndex;
		while (cIndex < nMaxIndex) {
			if (cIndex + 1 >= nPointsNum) {
				if (bCyclie) {
					nNext = cIndex - nPointsNum + 1;
					fIntraAcc += pPointList.get(nNext);
				} else {
					nNext = nPointsNum - 1;
					break;
				}
			} else {
				nNext = cIndex + 1;
				fIntraAcc += pPointList.get(nNext);
			}

			if (fIntraAcc > fIntraDist) {
				break;
			}
			cIndex++;
		}

		return nNext;
	}

	/**
	 * Forward counterpart of findSafePreIndex: stops before a knee and returns nIndex when no step
	 * could be taken.
	 */
	protected int findSafeNextIndex(int nIndex, ArrayList<Integer> bKneeList, ArrayList<Float> pPointList,
			int nNeighborP, float fIntraDist, boolean bCyclie) {
		int nNext = -1;
		if (bKneeList == null)
			return nNext;
		if (nIndex < 0)
			return nNext;
		int nPointsNum = bKneeList.size();
		if (nPointsNum <= 0)
			return nNext;
		int fIntraAcc = 0;
		int nMaxIndex = nIndex + (nNeighborP > nPointsNum - 1 ? nPointsNum - 1 : nNeighborP);

		int cIndex = nIndex;
		while (cIndex < nMaxIndex) {
			if (cIndex + 1 >= nPointsNum) {
				if (bCyclie) {
					if (bKneeList.get(cIndex - nPointsNum + 1) == 1)
						break;
					nNext = cIndex - nPointsNum + 1;
					fIntraAcc += pPointList.get(nNext);
				} else {
					if (bKneeList.get(nPointsNum - 1) == 1)
						break;
					nNext = nPointsNum - 1;
					break;
				}
			} else {
				if (bKneeList.get(cIndex + 1) == 1)
					break;
				nNext = cIndex + 1;
				fIntraAcc += pPointList.get(nNext);
			}

			if (fIntraAcc > fIntraDist) {
				break;
			}
			cIndex++;
		}

		if (nNext == -1)
			nNext = nIndex;

		return nNext;
	}

	/**
	 * Draws a closed outline with each vertex cut into a quadratic curve. For nRound above 1, each
	 * curve starts and ends 1/nRound of the way along the adjoining edges, and straight lines join
	 * the curves. Example with nRound 4 on an edge from (0,0) to (100,0): the curve at the first
	 * vertex ends at (25,0) and the line runs to (75,0). nRound of 1 or less draws the plain
	 * polygon. An empty list gives null.
	 */
	protected Path makeRoundingPath(ArrayList<PointF> ptTemp, int nRound) {
		Path tempPath = null;
		tempPath = new Path();

		int nPointNum = ptTemp.size();
		if (nPointNum < 1)
			return null;

		if (nRound > 1) {
			float fOffsetRound = 1.f / nRound;
			PointF ptNext = new PointF();
			PointF ptStart = new PointF();
			for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
				PointF ptCurrent = ptTemp.get(nIndex);

				if (nIndex == 0) {
					// Starts on the closing edge, 1/nRound of the way back toward the last vertex;
					// this is the same point where the final line ends.
					ptStart.x =
							ptTemp.get(nPointNum - 1).x * fOffsetRound + ptCurrent.x *
									(1.f - fOffsetRound);
					ptStart.y =
							ptTemp.get(nPointNum - 1).y * fOffsetRound + ptCurrent.y *
									(1.f - fOffsetRound);
					tempPath.moveTo(ptStart.x, ptStart.y);
				}

				PointF ptNextPoint;
				if (nIndex + 1 >= nPointNum) {
					ptNextPoint = ptTemp.get(0);
				} else {
					ptNextPoint = ptTemp.get(nIndex + 1);
				}

				ptNext.x =
						ptCurrent.x * (1 - fOffsetRound) + ptNextPoint.x * fOffsetRound;
				ptNext.y =
						ptCurrent.y * (1 - fOffsetRound) + ptNextPoint.y * fOffsetRound;

				tempPath.quadTo(ptCurrent.x, ptCurrent.y, ptNext.x, ptNext.y);

				ptStart.x =
						ptCurrent.x * fOffsetRound + ptNextPoint.x * (1 - fOffsetRound);
				ptStart.y =
						ptCurrent.y * fOffsetRound + ptNextPoint.y * (1 - fOffsetRound);

				tempPath.lineTo(ptStart.x, ptStart.y);
			}
		} else {
			for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
				PointF ptCurrent = ptTemp.get(nIndex);
				if (nIndex == 0) {
					tempPath.moveTo(ptCurrent.x, ptCurrent.y);
				} else {
					tempPath.lineTo(ptCurrent.x, ptCurrent.y);
				}
			}
		}
		tempPath.close();

		return tempPath;
	}

	/**
	 * Builds a closed outline that starts at the midpoint between the last and first vertices. An
	 * enabled vertex becomes a corner: sharp with nRound 0, otherwise rounded by a curve between
	 * points nRound units along each adjoining edge, capped at the edge's midpoint. A disabled
	 * vertex is the control point of a curve ending at the midpoint to the next vertex. Empty
	 * input gives null.
	 */
	protected Path makePath_Second(ArrayList<EllipseResult> segmentInfo, int nRound) {
		Path tempPath = new Path();

		int nPointNum = segmentInfo.size();
		if (nPointNum < 1)
			return null;

		PointF ptLast = segmentInfo.get(nPointNum - 1).center;
		PointF ptFirst = segmentInfo.get(0).center;

		float fX = (ptLast.x + ptFirst.x) / 2;
		float fY = (ptFirst.y + ptLast.y) / 2;

		PointF ptStart = new PointF(fX, fY);
		PointF ptNext = new PointF();
		PointF ptTemp1 = new PointF();
		PointF ptTemp2 = new PointF();
		tempPath.moveTo(ptStart.x, ptStart.y);

		for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
			EllipseResult infoCurrent = segmentInfo.get(nIndex);
			PointF ptCurrent = infoCurrent.center;

			PointF ptEnd;
			if (nIndex == nPointNum - 1) {
				EllipseResult infoEnd = segmentInfo.get(0);
				ptEnd = infoEnd.center;
			} else {
				EllipseResult infoEnd = segmentInfo.get(nIndex + 1);
				ptEnd = infoEnd.center;
			}

			ptNext.x = (ptCurrent.x + ptEnd.x) / 2;
			ptNext.y = (ptCurrent.y + ptEnd.y) / 2;

			if (infoCurrent.enabled) {
				if (nRound == 0) {
					tempPath.lineTo(ptCurrent.x, ptCurrent.y);
					tempPath.lineTo(ptNext.x, ptNext.y);
				} else {
					float fDist = GeometryUtils.pointDistance(ptCurrent, ptStart, false);
					float fMargin = 0.5f;
					// The margin is a fraction of the edge: an edge of 40 with nRound 10 gives
					// 0.25, while nRound 30 exceeds half the edge, so 0.5, the midpoint, is used.
					if (nRound <= fDist / 2) {
						fMargin = nRound / fDist;
					}

					ptTemp1.x = ptCurrent.x * (1.f - fMargin) + ptStart.x * fMargin;
					ptTemp1.y = ptCurrent.y * (1.f - fMargin) + ptStart.y * fMargin;

					fDist = GeometryUtils.pointDistance(ptCurrent, ptEnd, false);
					fMargin = 0.5f;
					if (nRound <= fDist / 2) {
						fMargin = nRound / fDist;
					}
					ptTemp2.x = ptCurrent.x * (1.f - fMargin) + ptEnd.x * fMargin;
					ptTemp2.y = ptCurrent.y * (1.f - fMargin) + ptEnd.y * fMargin;

					tempPath.lineTo(ptTemp1.x, ptTemp1.y);
					tempPath.quadTo(ptCurrent.x, ptCurrent.y, ptTemp2.x, ptTemp2.y);
					tempPath.lineTo(ptNext.x, ptNext.y);
				}
			} else {
				tempPath.quadTo(ptCurrent.x, ptCurrent.y, ptNext.x, ptNext.y);
			}

			// The current vertex becomes the previous one for the next corner's first margin.
			ptStart = ptCurrent;

		}

		tempPath.close();

		return tempPath;
	}

	/**
	 * Renders the segment list built by getEnhancedPath. Enabled entries are corners, either sharp
	 * with nRound 0 or cut by a quadratic between points nRound units along each adjoining edge.
	 * Disabled open entries are control points of quadratics whose ends depend on whether the
	 * neighbors are corners. A closed entry is drawn as an elliptical arc. The first entry decides
	 * where the path starts, and bLoop closes it. Null or empty input gives null.
	 */
	protected Path makePath_Third(ArrayList<EllipseResult> segmentInfo, int nRound, boolean bLoop) {
		Path tempPath = new Path();

		if (segmentInfo == null)
			return null;

		int nPointNum = segmentInfo.size();

		if (nPointNum < 1)
			return null;

		PointF ptMargin1 = new PointF();
		PointF ptMargin2 = new PointF();
		PointF ptMovePoint1 = new PointF();
		PointF ptMovePoint2 = new PointF();

		for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
			EllipseResult infoCurrent = segmentInfo.get(nIndex);
			PointF ptCurrent = infoCurrent.center;

			EllipseResult infoStart;
			PointF ptNextStart;

			if (nIndex == 0)
				infoStart = segmentInfo.get(nPointNum - 1);
			else
				infoStart = segmentInfo.get(nIndex - 1);

			ptNextStart = infoStart.center;

			EllipseResult infoNext;
			PointF ptNext;

			if (nIndex == nPointNum - 1) {
				infoNext = segmentInfo.get(0);
			} else {
				infoNext = segmentInfo.get(nIndex + 1);
			}

			ptNext = infoNext.center;

			if (infoCurrent.enabled && nRound == 0) {
				if (nIndex == 0)
					tempPath.moveTo(ptCurrent.x, ptCurrent.y);
				// With no rounding, a corner draws the edge to the next vertex only when that
				// vertex is a corner too; a curve vertex draws its own way in.
				if (infoNext.enabled)
					tempPath.lineTo(ptNext.x, ptNext.y);
			} else if (infoCurrent.enabled && nRound > 0) {
				float fDist = GeometryUtils.pointDistance(ptCurrent, ptNextStart, false);
				// The margin fraction is capped at the midpoint: an edge of 40 with nRound 10
				// gives 0.25, and nRound 30 gives 0.5.
				float fMargin = nRound / fDist;
				if (nRound <= fDist / 2)
					fMargin = nRound / fDist;
				else
					fMargin = 0.5f;

				ptMargin1.x = ptCurrent.x * (1.f - fMargin) + ptNextStart.x * fMargin;
				ptMargin1.y = ptCurrent.y * (1.f - fMargin) + ptNextStart.y * fMargin;

				fDist = GeometryUtils.pointDistance(ptCurrent, ptNext, false);
				fMargin = nRound / fDist;
				if (nRound <= fDist / 2)
					fMargin = nRound / fDist;
				else
					fMargin = 0.5f;

				ptMargin2.x = ptCurrent.x * (1.f - fMargin) + ptNext.x * fMargin;
				ptMargin2.y = ptCurrent.y * (1.f - fMargin) + ptNext.y * fMargin;

				if (nIndex == 0)
					tempPath.moveTo(ptMargin1.x, ptMargin1.y);
				tempPath.quadTo(ptCurrent.x, ptCurrent.y, ptMargin2.x, ptMargin2.y);
				if (infoNext.enabled) {
					// Stops the straight edge where the next corner's rounding begins, because the
					// next entry computes its first margin point on this same edge with this same
					// margin.
					ptMovePoint2.x = ptCurrent.x * fMargin + ptNext.x * (1.f - fMargin);
					ptMovePoint2.y = ptCurrent.y * fMargin + ptNext.y * (1.f - fMargin);
					tempPath.lineTo(ptMovePoint2.x, ptMovePoint2.y);
				}
			} else if (!infoCurrent.closed) {
				// A curve entry that starts the path first moves to a point on the edge from its
				// predecessor. That point is the predecessor itself when it is a sharp corner, a
				// point nRound units from the predecessor when rounding with an enabled successor,
				// or else the edge midpoint.
				if (nIndex == 0) {
					if (infoStart.enabled && nRound == 0) {
						ptMovePoint1.x = ptNextStart.x;
						ptMovePoint1.y = ptNextStart.y;
					} else {
						if (infoNext.enabled && nRound > 0) {
							float fDist = GeometryUtils.pointDistance(ptCurrent, ptNextStart, false);

							float fMargin = 0.5f;
							if (nRound <= fDist / 2)
								fMargin = nRound / fDist;

							ptMovePoint1.x = ptNextStart.x * (1 - fMargin) + ptCurrent.x * fMargin;
							ptMovePoint1.y = ptNextStart.y * (1 - fMargin) + ptCurrent.y * fMargin;
						} else {
							ptMovePoint1.x = (ptNextStart.x + ptCurrent.x) / 2.f;
							ptMovePoint1.y = (ptNextStart.y + ptCurrent.y) / 2.f;
						}
					}
					tempPath.moveTo(ptMovePoint1.x, ptMovePoint1.y);
				}

				// The curve ends at the next corner, at that corner's rounding start, or, between
				// two curve points, at their midpoint so consecutive curves join smoothly.
				if (infoNext.enabled && nRound == 0) {
					ptMovePoint2.x = ptNext.x;
					ptMovePoint2.y = ptNext.y;
				} else if (infoNext.enabled && nRound > 0) {
					float fDist = GeometryUtils.pointDistance(ptCurrent, ptNext, false);

					float fMargin = 0.5f;
					if (nRound <= fDist / 2)
						fMargin = nRound / fDist;

					ptMovePoint2.x = ptCurrent.x * fMargin + ptNext.x * (1 - fMargin);
					ptMovePoint2.y = ptCurrent.y * fMargin + ptNext.y * (1 - fMargin);
				} else {
					ptMovePoint2.x = (ptCurrent.x + ptNext.x) / 2.f;
					ptMovePoint2.y = (ptCurrent.y + ptNext.y) / 2.f;
				}

				tempPath.quadTo(ptCurrent.x, ptCurrent.y, ptMovePoint2.x, ptMovePoint2.y);
			} else {
				Path ellipsePath = new Path();
				EllipseFit fit = infoCurrent.ellipse;

				RectF rtBounds = fit.getBounds();
				PointF ptCenter = fit.getCenter();
				float rot = fit.getRotation();

				// When isOpen returns true the full outline is drawn; otherwise only the arc from
				// the fit's start point to its end point.
				if (infoCurrent.ellipse.isOpen()) {
					ellipsePath.addArc(rtBounds, 0, 360);
					Matrix matRot = new Matrix();
					matRot.setRotate(-rot, ptCenter.x, ptCenter.y);
					ellipsePath.transform(matRot);
				} else {
					PointF ptStartArc = fit.getStartPoint();
					PointF ptEndArc = fit.getEndPoint();

					float fStart = (float) (Math.atan2(ptStartArc.y - ptCenter.y, ptStartArc.x - ptCenter.x) * 180. / Math.PI);

					float fRx = rtBounds.width();
					float fRy = rtBounds.height();

					float fRatioX = 1.f, fRatioY = 1.f;

					// Scales the shorter axis up so that atan2 measures each angle as on a circle
					// of the longer radius.
					if (fRx > fRy) {
						fRatioX = 1.f;
						fRatioY = fRx / fRy;
					} else {
						fRatioX = fRy / fRx;
						fRatioY = 1.f;
					}

					fStart =
							(float) (Math.atan2((ptStartArc.y - ptCenter.y) * fRatioY,
									(ptStartArc.x - ptCenter.x) * fRatioX) * 180. / Math.PI);
					float fEnd;
					fEnd =
							(float) (Math.atan2((ptEndArc.y - ptCenter.y) * fRatioY,
									(ptEndArc.x - ptCenter.x) * fRatioX) * 180. / Math.PI);

					// The sweep sign follows the fit's direction: start 30 and end 90 give 60,
					// which becomes -300 when not clockwise; start 90 and end 30 give -60, which
					// becomes 300 when clockwise.
					float fDiff = fEnd - fStart;

					if (fDiff > 0) {
						if (!fit.isClockwise())
						{
							fDiff = -(360 - fDiff);
						}
					} else {
						if (fit.isClockwise())
						{
							fDiff = fDiff + 360;
						}
					}
					ellipsePath.addArc(rtBounds, fStart, fDiff);
					// The arc is built axis-aligned in the fit's bounds and then rotated by
					// -getRotation() degrees about the center.
					Matrix matRot = new Matrix();
					matRot.setRotate(-rot, ptCenter.x, ptCenter.y);
					ellipsePath.transform(matRot);
				}

				// addPath appends the ellipse as its own contour, independent of the current
				// point.
				tempPath.addPath(ellipsePath);
			}
		}

		// Closing joins the last drawn point back to the contour's start.
		if (bLoop)
			tempPath.close();

		return tempPath;
	}

	/**
	 * Smooths a point list with quadratics whose control points are the samples and whose ends are
	 * midpoints between consecutive samples. The closed form starts and ends at the midpoint of
	 * the last and first samples. The open form starts at the first sample, ends at the midpoint
	 * before the last one, then moves to the last sample. Empty input gives null.
	 */
	protected Path makePath(ArrayList<PointF> ptDrawingPoints, boolean bClosed) {
		Path tempPath = new Path();

		int nPointNum = ptDrawingPoints.size();
		if (nPointNum < 1)
			return null;

		if (bClosed) {
			PointF ptFirstPoint = ptDrawingPoints.get(0);
			PointF ptEndPoint = ptDrawingPoints.get(nPointNum - 1);

			PointF ptStartPoint =
					new PointF((ptFirstPoint.x + ptEndPoint.x) / 2.f,
							(ptFirstPoint.y + ptEndPoint.y) / 2.f);
			tempPath.moveTo(ptStartPoint.x, ptStartPoint.y);
			PointF ptLastPoint = ptStartPoint;
			for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
				PointF ptCurrentPoint = ptDrawingPoints.get(nIndex);

				tempPath.quadTo(ptLastPoint.x, ptLastPoint.y,
						(ptLastPoint.x + ptCurrentPoint.x) / 2.f,
						(ptLastPoint.y + ptCurrentPoint.y) / 2.f);
				ptLastPoint = ptCurrentPoint;
			}

			tempPath.quadTo(ptLastPoint.x, ptLastPoint.y,
					(ptLastPoint.x + ptStartPoint.x) / 2.f,
					(ptLastPoint.y + ptStartPoint.y) / 2.f);

			tempPath.close();
		} else {
			PointF ptLastPoint = null;

			for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
				PointF ptCurrentPoint = ptDrawingPoints.get(nIndex);

				if (nIndex == 0) {
					ptLastPoint = ptCurrentPoint;
					tempPath.moveTo(ptLastPoint.x, ptLastPoint.y);
				} else {
					tempPath.quadTo(ptLastPoint.x, ptLastPoint.y,
							(ptLastPoint.x + ptCurrentPoint.x) / 2.f,
							(ptLastPoint.y + ptCurrentPoint.y) / 2.f);

					ptLastPoint = ptCurrentPoint;
				}
			}

			ptLastPoint = ptDrawingPoints.get(nPointNum - 1);

			tempPath.moveTo(ptLastPoint.x, ptLastPoint.y);
			tempPath.close();
		}
		return tempPath;
	}

	/**
	 * Distance from each point's predecessor, one entry per point. Example with the loop flag:
	 * (0,0), (3,4), (3,0) give 3 (the closing gap from (3,0)), 5 and 4; without the flag the first
	 * entry is 0. bEnhanceSpeed stores squares instead.
	 */
	protected ArrayList<Float> getNeighborDistances(ArrayList<PointF> ptSrc, boolean bLoop,
			boolean bEnhanceSpeed) {
		int nPointNum = ptSrc.size();
		ArrayList<Float> pfPointDist = new ArrayList<Float>();

		if (bLoop) {
			float fPreX = 0;
			float fPreY = 0;

			for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
				PointF ptLocation = ptSrc.get(nIndex);
				float fx = ptLocation.x;
				float fy = ptLocation.y;

				if (nIndex == 0) {
					fPreX = ptSrc.get(nPointNum - 1).x;
					fPreY = ptSrc.get(nPointNum - 1).y;
				}

				float fRelx = fx - fPreX;
				float fRely = fy - fPreY;

				if (bEnhanceSpeed)
					pfPointDist.add((fRelx * fRelx + fRely * fRely));
				else
					pfPointDist.add((float) Math.sqrt(fRelx * fRelx + fRely * fRely));

				fPreX = fx;
				fPreY = fy;
			}
		} else {
			float fPreX = 0;
			float fPreY = 0;

			for (int nIndex = 0; nIndex < nPointNum; nIndex++) {
				PointF ptLocation = ptSrc.get(nIndex);
				float fx = ptLocation.x;
				float fy = ptLocation.y;

				if (nIndex == 0) {
					pfPointDist.add(0f);
				} else {
					float fRelx = fx - fPreX;
					float fRely = fy - fPreY;

					if (bEnhanceSpeed)
						pfPointDist.add((fRelx * fRelx + fRely * fRely));
					else
						pfPointDist.add((float) Math.sqrt((fRelx * fRelx + fRely * fRely)));
				}

				fPreX = fx;
				fPreY = fy;
			}

		}

		return pfPointDist;
	}

	/**
	 * True only when no entry is flipped and every entry is enabled, meaning all vertices are
	 * straight corners; an empty list also counts. A flipped entry ends the scan at once.
	 */
	protected boolean isPolygon(ArrayList<EllipseResult> segmentResults) {
		if (segmentResults == null)
			return false;

		int nSegmentSize = segmentResults.size();
		boolean bPolygon = true;

		for (int i = 0; i < nSegmentSize; i++) {
			EllipseResult info = segmentResults.get(i);

			if (info.flipped) {
				bPolygon = false;
				return bPolygon;
			}

			if (!info.enabled)
				bPolygon = false;
		}

		return bPolygon;
	}

	/**
	 * A polygon of exactly four vertices whose every edge, including last to first, is nearly
	 * horizontal or vertical; an edge fails when both its x and y spans exceed fMinDist. Example
	 * with fMinDist 10: spans 100 and 6 pass, while 100 and 15 fail.
	 */
	protected boolean isRect(ArrayList<EllipseResult> segmentResults, float fMinDist) {
		if (segmentResults == null)
			return false;

		boolean bRectangle = isPolygon(segmentResults);

		if (!bRectangle) {
			return false;
		}

		int nSegmentSize = segmentResults.size();

		bRectangle = true;
		if (nSegmentSize == 4) {
			for (int i = 0; i < nSegmentSize; i++) {
				EllipseResult info = segmentResults.get(i);
				EllipseResult infoNext;
				float fDistX;
				float fDistY;

				if (i == nSegmentSize - 1)
					infoNext = segmentResults.get(0);
				else
					infoNext = segmentResults.get(i + 1);

				fDistX = info.center.x - infoNext.center.x;
				fDistY = info.center.y - infoNext.center.y;

				if (Math.abs(fDistX) > fMinDist && Math.abs(fDistY) > fMinDist) {
					bRectangle = false;
					return false;
				}
			}
		} else {
			bRectangle = false;
			return false;
		}

		return bRectangle;
	}

}
