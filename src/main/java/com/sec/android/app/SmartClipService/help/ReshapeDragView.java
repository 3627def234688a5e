/*
 * Records a finger drag on this view as a dashed white line that is shown only while the finger is
 * down. Touch events build both a Path for drawing and a list of Vertex points. checkline then
 * tests those points against another view's bounds. setView must be called before checkline.
 */
package com.sec.android.app.SmartClipService.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ReshapeDragView extends View {

	Paint mPaint;
	Path mPath;
	View mView;
	boolean ok;
	
	
	public ReshapeDragView(Context context, AttributeSet attrs ) {
	    super(context, attrs);
	   	// Dashes are 5 pixels long with 2-pixel gaps, and a black shadow is offset 1 pixel
	   	// downward.
	   	DashPathEffect effects = new DashPathEffect(new float[]{5, 2}, 0);	   	
	   	mPaint = new Paint();
	    mPaint.setAntiAlias(true);
	    mPaint.setColor(0xFFFFFFFF);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeWidth(2);
	    mPaint.setPathEffect(effects);
	    mPaint.setShadowLayer(1, 0, 1, 0xff000000);//新增座標陰影
	}			
	
	public ReshapeDragView(Context context) {
	    super(context);
	   	DashPathEffect effects = new DashPathEffect(new float[]{5, 2}, 0);	   	
	   	mPaint = new Paint();
	    mPaint.setAntiAlias(true);
	    mPaint.setColor(0xFFFFFFFF);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeWidth(2);
	    mPaint.setPathEffect(effects);
	    mPaint.setShadowLayer(1, 0, 1, 0xff000000);//新增座標陰影
	}
	
	public void setView(View mView)
	{
		this.mView = mView;		
	}
	
	@Override
	public void onDraw (Canvas canvas)
	{
	   	// The path is null before the first touch and after release, so nothing is drawn then.
	   	if(mPath != null)
	   	{
	   		canvas.drawPath(mPath, mPaint);			
	   	}		
	}
	
	/**
	 * Returns true as soon as any recorded point lies within mView's left, right, top and bottom
	 * edges, inclusive. For example, with left 10 and right 50, x = 50 counts as inside. With no
	 * points recorded, it returns false.
	 */
	public boolean checkline()
	{					
		for(int i=0;i<array.size();i++)
		{			
			if(mView.getLeft() <= array.get(i).x  && mView.getRight() >= array.get(i).x && mView.getTop() <= array.get(i).y && mView.getBottom() >= array.get(i).y)
			{				
				return true;
			}
		}
		return false;
	}
	
	public class Vertex {
		float x,y;
		/**
		 * This is false for a drag's first point and true for later ones. Nothing in this class
		 * reads it.
		 */
		boolean Draw;
		Vertex(float x, float y, boolean Draw) {
		    this.x = x;		    
		    this.y = y;
		    this.Draw = Draw;		    
		}
	}
	
	ArrayList<Vertex> array = new ArrayList<Vertex>();
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			// Clears the previous drag's points so that checkline sees only the current gesture.
			array.removeAll(array);
			array.add(new Vertex(event.getX(), event.getY(), false));			
			mPath = new Path();
			mPath.moveTo(event.getX(), event.getY());
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			array.add(new Vertex(event.getX(), event.getY(), true));
			mPath.lineTo(event.getX(), event.getY());						
			invalidate();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {						
			// The points stay in the list after release, so checkline can still test the finished
			// drag until the next press.
			mPath = null;			
			invalidate();
		}		
		return false;
	}
}
