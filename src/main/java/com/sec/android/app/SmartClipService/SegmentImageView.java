/*
 * Draws a user's segmentation stroke and the finished result outlines on top of the image shown by
 * this ImageView. Callers push state through the setters (mode, edit path, end points, result
 * paths, flags). None of the setters calls invalidate, so the caller must trigger the redraw.
 * onDraw picks what to draw from the mode and flags. In MODE_AUTO_LOOP_FG, or once setDrawResult
 * has been called, each draw posts a delayed message to mOnDrawHandler, which redraws and moves
 * the dash phase, so the result outlines animate in a loop of redraws every EDGE_EFFECT_TIME ms.
 */
package com.sec.android.app.SmartClipService;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sec.android.secvision.segmentation.SegmentationMode;

import java.util.ArrayList;

public class SegmentImageView extends ImageView {
	private static final String TAG = "SegmentImageView";
	private SegmentationMode mSegmentMode;
	private ArrayList<Path> mPathResultList = new ArrayList<Path>();

	private Path mPathEditForSegment = new Path();

	private boolean mIsResultDraw = false;
	private boolean mStopDrawStroke = false;
	private boolean mIsWorkingForSegment = false;

	private Point mStartPoint = new Point(0, 0);
	private Point mEndPoint = new Point(0, 0);

	private static final int MSG_CALL_INVALIDATE = 103;
	private static final int EDGE_EFFECT_TIME = 50;

	public SegmentImageView(Context context) {
		super(context);
		init();
	}

	public SegmentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPathResultList.clear();
		initPaint();
	}

	/**
	 * Base stroke width. The black paints use this plus 2 (5 px) and are drawn first, so the
	 * narrower white line has a dark border on both sides.
	 */
	final int ESTIMATE_STROKE_WIDTH = 3;

	private Paint mPathPaintWhiteBGFG, mPathPaintBlackBGFG;
	// for startPoint and endPoint.
	private Paint mCirclePaintWhite, mCirclePaintBlackWithoutStroke;
	// for edit path and result path.
	private DashPathEffect[] mDashPath = null;
	private Paint mPathPaintWhite, mPathPaintBlack;
	private int mStrokeShiftPosition = 0;
	private final int LINE_DASH_COUNT = 4;
	private final int LINE_DASH_PHASE = 4;
	private final int LINE_DASH_WIDTH = 8;
	private final int LINE_DASH_SPACE = 8;

	/**
	 * Edit strokes use one fixed 5-on/2-off dash. Result outlines use mDashPath instead:
	 * 8-on/8-off dashes at phases 0, 4, 8 and 12, one quarter of the 16 px period apart.
	 */
	private void initPaint() {
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 5, 2 },
				0);

		mPathPaintWhiteBGFG = new Paint();
		mPathPaintWhiteBGFG.setAntiAlias(true);
		mPathPaintWhiteBGFG.setColor(Color.WHITE);
		mPathPaintWhiteBGFG.setStyle(Paint.Style.STROKE);
		mPathPaintWhiteBGFG.setStrokeWidth(ESTIMATE_STROKE_WIDTH);
		mPathPaintWhiteBGFG.setPathEffect(dashPathEffect);

		mPathPaintBlackBGFG = new Paint();
		mPathPaintBlackBGFG.setAntiAlias(true);
		mPathPaintBlackBGFG.setColor(Color.BLACK);
		mPathPaintBlackBGFG.setStyle(Paint.Style.STROKE);
		mPathPaintBlackBGFG.setStrokeWidth(ESTIMATE_STROKE_WIDTH + 2);
		mPathPaintBlackBGFG.setPathEffect(dashPathEffect);

		mCirclePaintWhite = new Paint();
		mCirclePaintWhite.setAntiAlias(true);
		mCirclePaintWhite.setColor(Color.WHITE);
		mCirclePaintWhite.setStyle(Paint.Style.STROKE);
		mCirclePaintWhite.setStrokeWidth(ESTIMATE_STROKE_WIDTH);
		mCirclePaintWhite.setShadowLayer(1, 0, 1, Color.BLACK);

		mCirclePaintBlackWithoutStroke = new Paint();
		mCirclePaintBlackWithoutStroke.setAntiAlias(true);
		mCirclePaintBlackWithoutStroke.setColor(Color.BLACK);

		mDashPath = new DashPathEffect[LINE_DASH_COUNT];
		for (int i = 0; i < LINE_DASH_COUNT; i++) {
			mDashPath[i] = new DashPathEffect(new float[] { LINE_DASH_WIDTH,
					LINE_DASH_SPACE }, i * LINE_DASH_PHASE);
		}

		mPathPaintWhite = new Paint();
		mPathPaintWhite.setAntiAlias(true);
		mPathPaintWhite.setColor(Color.WHITE);
		mPathPaintWhite.setStyle(Paint.Style.STROKE);
		mPathPaintWhite.setStrokeWidth(ESTIMATE_STROKE_WIDTH);

		mPathPaintBlack = new Paint();
		mPathPaintBlack.setAntiAlias(true);
		mPathPaintBlack.setColor(Color.BLACK);
		mPathPaintBlack.setStyle(Paint.Style.STROKE);
		mPathPaintBlack.setStrokeWidth(ESTIMATE_STROKE_WIDTH + 2);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn over the image until a mode is set.
		if (mSegmentMode != null) {
			/* animate the result paths by redrawing with shifted dashes */
			if (mSegmentMode == SegmentationMode.MODE_AUTO_LOOP_FG
					|| mIsResultDraw == true) {
				// drawResultPath draws through mCanvas, so it must be assigned here before each
				// call.
				mCanvas = canvas;
				drawResultPath();
				// This re-arms the animation on every draw. The loop stops only when neither
				// condition holds, for example after setDrawPath clears mIsResultDraw in a mode
				// other than MODE_AUTO_LOOP_FG.
				mOnDrawHandler.sendEmptyMessageDelayed(MSG_CALL_INVALIDATE,
						EDGE_EFFECT_TIME);
			} else {
				switch (mSegmentMode) {
				case MODE_AUTO_STROKE_FG:
				case MODE_INTELLIGENT_FG:
					// setDrawStroke(true) hides both the stroke and the results in these modes,
					// but it has no effect on the looping branch above.
					if (mStopDrawStroke == false) {
						if (mIsWorkingForSegment) {
							canvas.drawCircle(mStartPoint.x, mStartPoint.y, 4,
									mCirclePaintWhite);
						}

						canvas.drawPath(mPathEditForSegment,
								mPathPaintBlackBGFG);
						canvas.drawPath(mPathEditForSegment,
								mPathPaintWhiteBGFG);

						if (mIsWorkingForSegment) {
							canvas.drawCircle(mEndPoint.x, mEndPoint.y, 4,
									mCirclePaintBlackWithoutStroke);
						}
						/* draw fg result path existed */
						mCanvas = canvas;
						drawResultPath();
					}
					break;
				case MODE_AUTO_STROKE_BG:
				case MODE_INTELLIGENT_BG:
					if (mStopDrawStroke == false) {
						/* draw editPaths when bg editpath moved */
						canvas.drawPath(mPathEditForSegment,
								mPathPaintBlackBGFG);
						canvas.drawPath(mPathEditForSegment,
								mPathPaintWhiteBGFG);
						/* draw result path when bg result path exist */
						mCanvas = canvas;
						drawResultPath();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Every result path uses the same phase on a given frame. The wrap back to 0 only happens
	 * inside the loop, so with an empty list the counter is not wrapped. Example: after the
	 * handler raises the position to 4, the next draw resets it to 0.
	 */
	private void drawResultPath() {
		for (Path path : mPathResultList) {
			if (mPathPaintWhite != null) {
				if (mStrokeShiftPosition >= LINE_DASH_COUNT) {
					mStrokeShiftPosition = 0;
				}
				mPathPaintWhite.setPathEffect(mDashPath[mStrokeShiftPosition]);
				mCanvas.drawPath(path, mPathPaintBlack);
				mCanvas.drawPath(path, mPathPaintWhite);
			}
		}
	}

	public void setSegmentMode(SegmentationMode mode) {
		mSegmentMode = mode;
	}

	/* for edit path */
	public void setDrawPath(Path mEditPath, SegmentationMode mode,
			float lastPointX, float lastPointY) {
		mSegmentMode = mode;
		// The caller's Path object is kept as is, so later edits to it show up on the next redraw.
		mPathEditForSegment = mEditPath;
		// Clearing this ends the result animation, except in MODE_AUTO_LOOP_FG.
		mIsResultDraw = false;
		mEndPoint.x = (int) lastPointX;
		mEndPoint.y = (int) lastPointY;
	}

	/* for adding result segment path */
	public void setDrawResultPath(Path mOnResultPath) {
		mPathResultList.add(mOnResultPath);
	}

	public void clearPathResult() {
		mPathResultList.clear();
	}

	public void setDrawResult() {
		mIsResultDraw = true;
	}

	public void setDrawStroke(boolean isStop) {
		mStopDrawStroke = isStop;
	}

	public void startSegment(float startPointX, float startPointY) {
		mStartPoint.x = (int) startPointX;
		mStartPoint.y = (int) startPointY;
		// The end marker starts on the start point. It moves only when setDrawPath passes a new
		// last point.
		mEndPoint.x = (int) startPointX;
		mEndPoint.y = (int) startPointY;

		mIsWorkingForSegment = true;
	}

	public void finishSegment() {
		// Once this flag is false, onDraw stops drawing the start and end markers.
		mIsWorkingForSegment = false;
		mStartPoint.x = 0;
		mStartPoint.y = 0;
		mEndPoint.x = 0;
		mEndPoint.y = 0;
	}

	Handler mOnDrawHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALL_INVALIDATE:
				// invalidate only schedules the next onDraw, so the increment below takes effect
				// on that frame.
				invalidate();
				mStrokeShiftPosition++;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Holds a Canvas that is valid only during the current onDraw call.
	 */
	private Canvas mCanvas;

}
