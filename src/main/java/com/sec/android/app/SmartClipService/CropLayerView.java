/*
 * Draws a crop rectangle as a two-tone dashed outline and lets a stylus move its edges or corners
 * by dragging. HandleTouch hit-tests each stylus down or hover position against the rectangle. It
 * stores the zone that was hit in mCropRectMode and shows a matching pen hover icon. Later
 * ACTION_MOVE events use that mode to shift one or two edges by the pointer delta, clamp them to
 * mBoundsRect and a minimum size, and redraw. onDraw and mOnDrawHandler form a 50 ms loop that
 * steps the dash phase, and hiding the view breaks that loop.
 */
package com.sec.android.app.SmartClipService;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.sec.android.secvision.segmentation.SegmentationMode;

public class CropLayerView extends View {
    private static final String TAG = "SegmentImageView";
    private static final int MSG_CALL_RECT_INVALIDATE = 105;

    private Path mPathEditForSegment = new Path();
    /**
     * Emptied only on stylus down or hover, so each ACTION_MOVE adds one more rectangle to it;
     * setDrawPath then makes mPathEditForSegment refer to this same Path object.
     */
    private Path mPathEditForCrop = new Path();
    private Paint mPathPaintWhite;
    private Paint mPathPaintBlack;
    private Paint mCirclePaintWhite;
    private Paint mCirclePaintBlackWithoutStroke;
    /**
     * The crop rectangle that is drawn and edited; setCropRect and getCropRect share it by
     * reference, so a caller's RectF changes in place when HandleTouch calls mRect.set.
     */
    private RectF mRect = new RectF();
    /**
     * Limits for the edited edges; left and top may equal it, while right and bottom stop one
     * pixel inside. It starts as an empty Rect, so setBoundRect must be called before any resize
     * clamps against real bounds.
     */
    private Rect mBoundsRect = new Rect();
    private Canvas mCanvas;
    private SegmentationMode mSegmentMode;
    private Paint mPathPaintWhiteBGFG, mPathPaintBlackBGFG;
    /**
     * Pointer position at the previous stylus event; each move is turned into an incremental delta
     * from here, so it is refreshed after every ACTION_MOVE.
     */
    private float mPreviousX;
    private float mPreviousY;

    private boolean mIsResultDraw = false;
    private boolean mStopDrawStroke = false;
    private boolean mIsWorkingForSegment = false;
    private boolean mIsRectCropMode = true;
    private boolean mIsInMoveAction = false;
    private Point mStartPoint = new Point(0, 0);
    private Point mEndPoint = new Point(0, 0);
    /**
     * Zone chosen on the last down or hover event (one of the CROP_RECT_* codes); it is not
     * changed by ACTION_MOVE, so a drag keeps resizing the same edge even after the pen leaves
     * that zone.
     */
    private int mCropRectMode;

    private final int ESTIMATE_STROKE_WIDTH = 3;
    /**
     * Four copies of one dash pattern at different phases; onDraw picks one per frame by
     * mStrokeShiftPosition.
     */
    private DashPathEffect[] mDashPath = null;
    /**
     * Index into mDashPath; the handler increments it and onDraw wraps it back to 0 once it
     * reaches LINE_DASH_COUNT.
     */
    private int mStrokeShiftPosition = 0;

    /**
     * An 8 on, 8 off pattern repeats every 16 px, so four phases 4 px apart (0, 4, 8, 12) walk
     * through exactly one period before the index wraps.
     */
    private final int LINE_DASH_COUNT = 4;
    private final int LINE_DASH_PHASE = 4;
    private final int LINE_DASH_WIDTH = 8;
    private final int LINE_DASH_SPACE = 8;

    Path mRectPath = null;

    /***********************************************************************************
    For CropRectMode */
    private final int CROP_RECT_NONE = 0;
    /**
     * Mode codes start at 21 and CROP_RECT_NONE is 0, so they cannot be mistaken for each other in
     * the mode switch.
     */
    private final int CROP_RECT_MOVE = 21;
    private final int CROP_RECT_RESIZE_LEFT = 22;
    private final int CROP_RECT_RESIZE_TOP = 23;
    private final int CROP_RECT_RESIZE_RIGHT = 24;
    private final int CROP_RECT_RESIZE_BOTTOM = 25;
    private final int CROP_RECT_RESIZE_LEFT_TOP = 26;
    private final int CROP_RECT_RESIZE_RIGHT_TOP = 27;
    private final int CROP_RECT_RESIZE_RIGHT_BOTTOM = 28;
    private final int CROP_RECT_RESIZE_LEFT_BOTTOM = 29;

    /**
     * Smallest width and height that a resize can leave; also used as the inset of the inner zone
     * that selects CROP_RECT_MOVE.
     */
    private final int CROP_RECT_WIDTH_MIN = 10;
    private final int CROP_RECT_HEIGHT_MIN = 10;
    /**
     * Half-width of the hit band around each edge or corner, in the same pixel units as
     * MotionEvent coordinates.
     */
    private final int TOUCH_MARGIN = 30;
    /**
     * Its value of 30 differs from every other mode code, so the switch in HandleTouch can tell it
     * apart.
     */
    private final int CROP_RECT_REFRESH = 30;
    /***********************************************************************************/
    static final boolean DEBUG = true;

    public CropLayerView( Context context ) {
        super( context );
        init();
    }

    public CropLayerView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Hiding the view resets the pen hover icon to type 1 and removes the pending redraw tick.
        // Since only onDraw reposts that tick, removing it ends the dash animation until the view
        // is drawn again.
        if( visibility == View.INVISIBLE || visibility == View.GONE ) {
            setPointerIcon(getSpenIcon(getContext(), 1));
            mOnDrawHandler.removeMessages(MSG_CALL_RECT_INVALIDATE);
        }
    }

    public void setBoundRect(Rect rect){
        mBoundsRect = rect;
    }

    /**
     * Stores the caller's RectF itself, not a copy; later edits by HandleTouch are visible through
     * the caller's reference.
     */
    public void setCropRect(RectF rect){
        mRect = rect;
    }

    public RectF getCropRect(){
        return mRect;
    }

    private void init() {
        mRect = new RectF();
        initPaint();
    }

    private void initPaint() {
        mDashPath = new DashPathEffect[4];

        for( int i = 0 ; i < 4 ; i++ ) {
            // The phases come out as 0, 4, 8 and 12 for i from 0 to 3.
            mDashPath[i] = new DashPathEffect(new float[]{LINE_DASH_WIDTH, LINE_DASH_SPACE}, i*LINE_DASH_PHASE);
        }

        mPathPaintWhite = new Paint();
        mPathPaintWhite.setAntiAlias(true);
        mPathPaintWhite.setColor(Color.WHITE);
        mPathPaintWhite.setStyle(Paint.Style.STROKE );
        mPathPaintWhite.setStrokeWidth(ESTIMATE_STROKE_WIDTH);

        mPathPaintBlack = new Paint();
        mPathPaintBlack.setAntiAlias(true);
        mPathPaintBlack.setColor(Color.BLACK);
        mPathPaintBlack.setStyle(Paint.Style.STROKE );
        // Drawn under the 3 px white dashes, this 5 px black stroke shows as a 1 px dark rim on
        // each side and fills the gaps between dashes. The outline stays visible on both light and
        // dark images.
        mPathPaintBlack.setStrokeWidth(ESTIMATE_STROKE_WIDTH + 2);
    }

    public void setIsRectCropMode( boolean mode ) {
        mIsRectCropMode = mode;
    }

    /**
     * True only for a point more than CROP_RECT_WIDTH_MIN/HEIGHT_MIN inside every edge.
     * HandleTouch tests it first, so it takes the inner part of each 30 px edge band. Example:
     * with left = 100, x = 120 selects move, while x = 105 falls through to the left-edge test.
     */
    private boolean isRectInnerTouch(MotionEvent event) {
        if ( mRect.left + CROP_RECT_WIDTH_MIN < event.getX() && mRect.top + CROP_RECT_HEIGHT_MIN < event.getY() &&
                mRect.right - CROP_RECT_WIDTH_MIN > event.getX() && mRect.bottom - CROP_RECT_HEIGHT_MIN > event.getY()) {
            return true;
        }
        return false;
    }

    /**
     * The edge bands exclude the TOUCH_MARGIN squares at both ends, so an edge test and a corner
     * test can never both match the same point.
     */
    private boolean isRectResizeLeft(MotionEvent event) {
        if(event.getX() > mRect.left - TOUCH_MARGIN && event.getX() < mRect.left + TOUCH_MARGIN && event.getY() > mRect.top + TOUCH_MARGIN
                && event.getY() < mRect.bottom - TOUCH_MARGIN) {
            return true;
        }
        return false;
    }

    private boolean isRectResizeTop(MotionEvent event) {
        if(event.getX() > mRect.left + TOUCH_MARGIN && event.getX() < mRect.right - TOUCH_MARGIN && event.getY() > mRect.top-TOUCH_MARGIN
                && event.getY() < mRect.top + TOUCH_MARGIN) {
            return true;
        }
        return false;
    }

    private boolean isRectResizeRight(MotionEvent event) {
        if(event.getX() > mRect.right - TOUCH_MARGIN && event.getX() < mRect.right + TOUCH_MARGIN && event.getY() > mRect.top + TOUCH_MARGIN
                && event.getY() < mRect.bottom - TOUCH_MARGIN) {
            return true;
        }
        return false;
    }

    private boolean isRectResizeBottom(MotionEvent event) {
        if(event.getY() > mRect.bottom - TOUCH_MARGIN && event.getY() < mRect.bottom + TOUCH_MARGIN && event.getX() > mRect.left + TOUCH_MARGIN
                && event.getX() < mRect.right - TOUCH_MARGIN) {
            return true;
        }
        return false;
    }

    /**
     * Corner zones are 60 by 60 squares centred on each corner; they are reached only after all
     * edge tests have failed.
     */
    private boolean isRectResizeLeftTop(MotionEvent event) {
        if(event.getX() > mRect.left - TOUCH_MARGIN && event.getX() < mRect.left + TOUCH_MARGIN && event.getY() > mRect.top - TOUCH_MARGIN
                && event.getY() < mRect.top + TOUCH_MARGIN) {
            return true;
        }
        return false;
    }

    private boolean isRectResizeRightTop(MotionEvent event) {
        if(event.getX() > mRect.right - TOUCH_MARGIN && event.getX() < mRect.right + TOUCH_MARGIN && event.getY() > mRect.top - TOUCH_MARGIN
                && event.getY() < mRect.top + TOUCH_MARGIN) {
            return true;
        }
        return false;
    }

    private boolean isRectResizeRightBottom(MotionEvent event) {
        if(event.getX() > mRect.right - TOUCH_MARGIN && event.getX() < mRect.right + TOUCH_MARGIN && event.getY() > mRect.bottom - TOUCH_MARGIN
                && event.getY() < mRect.bottom + TOUCH_MARGIN) {
            return true;
        }
        return false;
    }

    private boolean isRectResizeLeftBottom(MotionEvent event) {
        if(event.getX() > mRect.left - TOUCH_MARGIN && event.getX() < mRect.left + TOUCH_MARGIN && event.getY() > mRect.bottom - TOUCH_MARGIN
                && event.getY() < mRect.bottom + TOUCH_MARGIN) {
            return true;
        }
        return false;
    }

    /**
     * Handles only stylus events and returns true only for them, so finger events report false
     * even though super.onTouchEvent has already seen them. Down and hover events pick the mode
     * and icon; ACTION_MOVE applies the delta to the edges chosen by that mode.
     */
    public boolean HandleTouch(MotionEvent event){
        int left, top, right, bottom;
        boolean result = false;
        super.onTouchEvent(event);
        int action = event.getAction();

        // Working copies of the edges, truncated to int; edges not touched by the current mode are
        // written back unchanged by mRect.set below.
        left = (int)mRect.left;
        top = (int)mRect.top;
        right = (int)mRect.right;
        bottom = (int)mRect.bottom;
        Log.i(TAG, "onTouch action= " + mRect);
        // Pen hover icon id, changed below when the pen is over a resize handle
        int iconType = 1;
        Log.i(TAG, "onTouch action= " + action);

        // Uses the tool type of the pointer that caused this action, so a mixed finger and pen
        // gesture is judged by whichever pointer acted.
        if( event.getToolType( event.getActionIndex() ) == MotionEvent.TOOL_TYPE_STYLUS ) {

            result = true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_ENTER:

                    mPreviousX = event.getX();
                    mPreviousY = event.getY();

                    // Starts a fresh outline for the coming drag; only these events clear it.
                    mPathEditForCrop.reset();

                    // The order of the tests sets priority: inner area first, then edges, then
                    // corners, and anything outside every zone becomes CROP_RECT_REFRESH.
                    if(isRectInnerTouch(event)) {
                        mCropRectMode = CROP_RECT_MOVE;
                    } else if(isRectResizeLeft(event)) {
                        mCropRectMode = CROP_RECT_RESIZE_LEFT;
                        iconType = 6;
                    } else if(isRectResizeTop(event)) {
                        mCropRectMode = CROP_RECT_RESIZE_TOP;
                        iconType = 7;
                    } else if(isRectResizeRight(event)) {
                        mCropRectMode = CROP_RECT_RESIZE_RIGHT;
                        iconType = 6;
                    } else if(isRectResizeBottom(event)) {
                        mCropRectMode = CROP_RECT_RESIZE_BOTTOM;
                        iconType = 7;
                    } else if(isRectResizeLeftTop(event)) {
                        mCropRectMode = CROP_RECT_RESIZE_LEFT_TOP;
                        iconType = 8;
                    } else if(isRectResizeRightTop(event)) {
                        mCropRectMode = CROP_RECT_RESIZE_RIGHT_TOP;
                        iconType = 9;
                    } else if(isRectResizeRightBottom(event)) {
                        mCropRectMode = CROP_RECT_RESIZE_RIGHT_BOTTOM;
                        iconType = 8;
                    } else if(isRectResizeLeftBottom(event)) {
                        mCropRectMode = CROP_RECT_RESIZE_LEFT_BOTTOM;
                        iconType = 9;
                    } else if(isRectInnerTouch(event) == false ){
                        mCropRectMode = CROP_RECT_REFRESH;
                    } else {
                        mCropRectMode = CROP_RECT_NONE;
                    }
                    // Any failure to set the icon is logged and the touch is still handled
                    // normally.
                    setPointerIcon(getSpenIcon(getContext(), iconType));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_HOVER_EXIT:
                    // Ends the move state so that isMoveAction reports false after the pen lifts
                    // or leaves.
                    mIsInMoveAction= false;
                    setPointerIcon(getSpenIcon(getContext(), iconType));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is measured from mPreviousX/mPreviousY, which every move event
                    // updates, so it is the step since the last event, not since the pen went
                    // down.
                    int diffX = Math.round(event.getX() - mPreviousX);
                    int diffY = Math.round(event.getY() - mPreviousY);
                    mIsInMoveAction= true;


                    switch (mCropRectMode) {
                        case CROP_RECT_MOVE:
                            // Clears the move flag and leaves left, top, right and bottom at their
                            // current values for mRect.set below.
                            mIsInMoveAction = false;
                            break;
                        case CROP_RECT_RESIZE_LEFT:
                            left = (int) mRect.left + diffX;

                            if (left < mBoundsRect.left) {
                                left = mBoundsRect.left;
                            }
                            // The minimum-size check runs after the bounds clamp, so minimum size
                            // wins. Example: right = 200 and left dragged to 195 gives width 5, so
                            // left is set to 190.
                            if (right - left < CROP_RECT_WIDTH_MIN) {
                                left = right - CROP_RECT_WIDTH_MIN;
                            }

                            mPreviousX = event.getX();
                            mPreviousY = event.getY();

                            break;
                        case CROP_RECT_RESIZE_TOP:
                            top = (int) mRect.top + diffY;

                            if (top < mBoundsRect.top) {
                                top = mBoundsRect.top;
                            }
                            if (bottom - top < CROP_RECT_HEIGHT_MIN) {
                                top = bottom - CROP_RECT_HEIGHT_MIN;
                            }

                            mPreviousX = event.getX();
                            mPreviousY = event.getY();

                            break;
                        case CROP_RECT_RESIZE_RIGHT:
                            right = (int) mRect.right + diffX;

                            // Rect bounds are exclusive on the right, so the right edge is kept
                            // one pixel inside; with a bounds right of 1080 it stops at 1079.
                            if (right > mBoundsRect.right - 1) {
                                right = mBoundsRect.right - 1;
                            }
                            if (right - left < CROP_RECT_WIDTH_MIN) {
                                right = left + CROP_RECT_WIDTH_MIN;
                            }

                            mPreviousX = event.getX();
                            mPreviousY = event.getY();

                            break;
                        case CROP_RECT_RESIZE_BOTTOM:
                            bottom = (int) mRect.bottom + diffY;

                            if (bottom > mBoundsRect.bottom - 1) {
                                bottom = mBoundsRect.bottom - 1;
                            }
                            if (bottom - top < CROP_RECT_HEIGHT_MIN) {
                                bottom = top + CROP_RECT_HEIGHT_MIN;
                            }

                            mPreviousX = event.getX();
                            mPreviousY = event.getY();

                            break;
                        // Corner modes apply the edge rules to both of their edges: first the
                        // bounds clamp on each, then the minimum size on each.
                        case CROP_RECT_RESIZE_LEFT_TOP:
                            left = (int) mRect.left + diffX;
                            top = (int) mRect.top + diffY;

                            if (left < mBoundsRect.left) {
                                left = mBoundsRect.left;
                            }
                            if (top < mBoundsRect.top) {
                                top = mBoundsRect.top;
                            }
                            if (right - left < CROP_RECT_WIDTH_MIN) {
                                left = right - CROP_RECT_WIDTH_MIN;
                            }
                            if (bottom - top < CROP_RECT_HEIGHT_MIN) {
                                top = bottom - CROP_RECT_HEIGHT_MIN;
                            }

                            mPreviousX = event.getX();
                            mPreviousY = event.getY();

                            break;
                        case CROP_RECT_RESIZE_RIGHT_TOP:
                            right = (int) mRect.right + diffX;
                            top = (int) mRect.top + diffY;

                            if (top < mBoundsRect.top) {
                                top = mBoundsRect.top;
                            }
                            if (right > mBoundsRect.right - 1) {
                                right = mBoundsRect.right - 1;
                            }
                            if (right - left < CROP_RECT_WIDTH_MIN) {
                                right = left + CROP_RECT_WIDTH_MIN;
                            }
                            if (bottom - top < CROP_RECT_HEIGHT_MIN) {
                                top = bottom - CROP_RECT_HEIGHT_MIN;
                            }

                            mPreviousX = event.getX();
                            mPreviousY = event.getY();

                            break;
                        case CROP_RECT_RESIZE_RIGHT_BOTTOM:
                            right = (int) mRect.right + diffX;
                            bottom = (int) mRect.bottom + diffY;

                            if (right > mBoundsRect.right - 1) {
                                right = mBoundsRect.right - 1;
                            }
                            if (bottom > mBoundsRect.bottom - 1) {
                                bottom = mBoundsRect.bottom - 1;
                            }
                            if (right - left < CROP_RECT_WIDTH_MIN) {
                                right = left + CROP_RECT_WIDTH_MIN;
                            }
                            if (bottom - top < CROP_RECT_HEIGHT_MIN) {
                                bottom = top + CROP_RECT_HEIGHT_MIN;
                            }

                            mPreviousX = event.getX();
                            mPreviousY = event.getY();

                            break;
                        case CROP_RECT_RESIZE_LEFT_BOTTOM:
                            left = (int) mRect.left + diffX;
                            bottom = (int) mRect.bottom + diffY;

                            if (left < mBoundsRect.left) {
                                left = mBoundsRect.left;
                            }
                            if (bottom > mBoundsRect.bottom - 1) {
                                bottom = mBoundsRect.bottom - 1;
                            }
                            if (right - left < CROP_RECT_WIDTH_MIN) {
                                left = right - CROP_RECT_WIDTH_MIN;
                            }
                            if (bottom - top < CROP_RECT_HEIGHT_MIN) {
                                bottom = top + CROP_RECT_HEIGHT_MIN;
                            }

                            mRect.set(left, top, right, bottom);

                            mPreviousX = event.getX();
                            mPreviousY = event.getY();

                            break;
                        // Clears the move flag and leaves the rectangle as it is.
                        case CROP_RECT_REFRESH: // It is for when new rect is adjusted for crop mode
                            mIsInMoveAction = false;
                            break;
                        default:
                            mIsInMoveAction = false;
                            break;
                    }

                    // The rectangle is written back on every stylus move, even in modes that
                    // changed nothing.
                    mRect.set(left, top, right, bottom);

                    mPreviousX = event.getX();
                    mPreviousY = event.getY();

                    // Adds the new rectangle to the path that has been growing since the last down
                    // or hover, then stores that path as the draw path.
                    mPathEditForCrop.addRect(left, top, right, bottom, Path.Direction.CW);
                    setDrawPath(mPathEditForCrop);
                    // Drops the pending animation tick before invalidate(), so the frame drawn
                    // next posts the only new tick and extra ticks do not pile up during a drag.
                    mOnDrawHandler.removeMessages(MSG_CALL_RECT_INVALIDATE);
                    invalidate();
                    break;
                default :
                    mIsInMoveAction= false;
                    break;
            }

        }
        return result;
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        if( mPathPaintWhite != null ) {
            // The index can pass 3 because the handler increments it without bound; it is wrapped
            // here just before it indexes mDashPath.
            if( mStrokeShiftPosition >= LINE_DASH_COUNT ) {
                mStrokeShiftPosition = 0;
            }

            mPathPaintWhite.setPathEffect( mDashPath[mStrokeShiftPosition] );

            // The black stroke is drawn first so the white dashes sit on top. Every draw then
            // posts a tick 50 ms later; the handler invalidates and advances the phase, which
            // keeps the loop running while the view is shown.
            canvas.drawRect( mRect, mPathPaintBlack );
            canvas.drawRect(mRect, mPathPaintWhite);
        }

        // Redraw periodically so the dashed border appears to move
        mOnDrawHandler.sendEmptyMessageDelayed( MSG_CALL_RECT_INVALIDATE, 50 );
    }

    /**
     * The system pointer icon for a pen hover icon type: 5 move, 6 horizontal and 7 vertical
     * resize, 8 and 9 diagonal resize, anything else the arrow.
     */
    static PointerIcon getSpenIcon(Context context, int type) {
        switch (type) {
            case 5: return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_ALL_SCROLL);
            case 6: return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW);
            case 7: return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW);
            case 8: return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW);
            case 9: return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW);
            default: return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_ARROW);
        }
    }

    public void setSegmentMode( SegmentationMode mode ) {
        mSegmentMode = mode;
    }

    private static final int EDGE_EFFECT_TIME = 50;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view; invalidate() is called from there.
     */
    Handler mOnDrawHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {

                case MSG_CALL_RECT_INVALIDATE:
                    invalidate();
                    // The phase is advanced after invalidate(), and the new value is used in the
                    // onDraw that follows.
                    mStrokeShiftPosition++;
                    break;
            }
        }
    };

    /**
     * Also clears mIsResultDraw. The stored reference is the caller's own Path, so a later
     * getDrawPath resets that caller's path.
     */
    public void setDrawPath( Path path ) {
        mPathEditForSegment = path;
        mIsResultDraw = false;
        Log.i( TAG, "setDrawPath" );
    }

    /**
     * Rebuilds the returned path from the current mRect each time, discarding whatever it held,
     * and returns the field itself, not a copy.
     */
    public Path getDrawPath() {
        mPathEditForSegment.reset();
        mPathEditForSegment.addRect(mRect, Path.Direction.CW);
        return mPathEditForSegment;
    }

    public void setDrawResult() {
        mIsResultDraw = true;
    }

    public void setDrawStroke( boolean isStop ) {
        mStopDrawStroke = isStop;
    }

    /**
     * True only between a stylus ACTION_MOVE in an edge or corner resize mode and the next up,
     * exit or other event that clears it.
     */
    public boolean isMoveAction(){
        return mIsInMoveAction;
    }
}
