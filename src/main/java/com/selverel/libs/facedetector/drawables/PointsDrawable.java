package com.selverel.libs.facedetector.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each Points set as round dots in its own colour. Bounds are ignored, and the intrinsic
 * size comes only from setContentSize.
 */
public class PointsDrawable extends Drawable {
	static final String TAG = PointsDrawable.class.getSimpleName();

	Paint paint = new Paint();
	int mContentWidth;
	int mContentHeight;
	List<Points> mPoints;

	public PointsDrawable() {

		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStyle(Style.STROKE);

		paint.setStrokeWidth(10f);
		paint.setStrokeCap(Cap.ROUND);

		mPoints = new ArrayList<Points>();
	}

	/** Set the size of the entire content. Which might or might not be this Drawable's actual size,
	 * depending on scaling factors. May not be the max of width and height because the content may
	 * not have a prescribed aspect ratio that fills the bounds exactly. **/
	public void setContentSize(int w, int h) {
		mContentWidth = w;
		mContentHeight = h;
	}
	
	public void clearPoints(){
		mPoints.clear();
	}
	public void addPoints(Points pts){
		mPoints.add(pts);
	}
	/**
	 * This appends a new green set and does not replace earlier ones. The array is stored, not
	 * copied, so later writes to it show on the next draw.
	 */
	public void setPoints(float[] pts){
		Points p = new Points();
		p.setData(pts);
		addPoints(p);
	}
	
	/**
	 * Uses the caller's list itself: later addPoints and clearPoints change that list. A null list
	 * makes draw draw nothing.
	 */
	public void setPoints(List<Points> pts){
		mPoints = pts;
	}
	

	@Override
	public int getIntrinsicWidth() {
		return mContentWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mContentHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		String dbgMsg = "DRAW bounds ";
		dbgMsg += getBounds().left + " " + getBounds().top + " " + getBounds().right + " " + getBounds().bottom;

		// Bounds are not used; the points are drawn in canvas coordinates.

		if (mPoints != null) {
			for(int j=0;j<mPoints.size();j++){
				Points p = mPoints.get(j);
				
				
				if(p.isEmpty())
					continue;
				
				paint.setColor(p.getColor());
				float[] mPolyPts = p.getData();
				
				// Data is read as x,y pairs. An odd length reads past the end at the last x.
				for (int i = 0; i < mPolyPts.length; i += 2) {
					canvas.drawPoint(mPolyPts[i], mPolyPts[i+1], paint);
	
				}
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public static class Points
	{
		private int color = Color.GREEN;
		private float[] data = null;
		
		public void setColor(int c){
			color = c;
		}
		
		public int getColor(){
			return color;
		}
		
		public boolean isEmpty(){
			return data == null || data.length ==0;
		}
		public void setData(float[] data) {
			this.data = data;
		}
		
		public float[] getData(){
			return data;
		}
	}
}
