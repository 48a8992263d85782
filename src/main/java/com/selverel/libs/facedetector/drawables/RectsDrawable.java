package com.selverel.libs.facedetector.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;

/**
 * Draws rectangles from a flat array of left, top, right, bottom quads, all with one paint colour.
 */
public class RectsDrawable extends Drawable {
	static final String TAG = PointsDrawable.class.getSimpleName();

	Paint paint = new Paint();
	float[] mRects;
	int mContentWidth;
	int mContentHeight;

	public RectsDrawable() {

		paint.setAntiAlias(true);
		paint.setColor(Color.CYAN);
		paint.setStyle(Style.STROKE);

		paint.setStrokeWidth(10f);
		paint.setStrokeCap(Cap.ROUND);

	}

	/** Set the size of the entire content. Which might or might not be this Drawable's actual size,
	 * depending on scaling factors. May not be the max of width and height because the content may
	 * not have a prescribed aspect ratio that fills the bounds exactly. **/
	public void setContentSize(int w, int h) {
		mContentWidth = w;
		mContentHeight = h;
	}

	public void setRects(float[] rs) {
		
		if(rs == null){
			mRects = null;
			return;
		}
		// The array is copied, so later changes to the caller's array do not alter what is drawn.
		// Null clears all rects.
		mRects = rs.clone();
	}
	
	public void setColor(int c){
		paint.setColor(c);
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

		// Bounds are not used; the rects are drawn in canvas coordinates.

		if (mRects != null) {

			// Rounds down to whole quads so a trailing partial rect is skipped. For example, 10
			// values draw 2 rects.
			int udim = 4 * (mRects.length / 4);
			
			for (int i = 0; i < udim; i += 4) {
				canvas.drawRect(mRects[i], mRects[i + 1], mRects[i + 2], mRects[i + 3], paint);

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

}
