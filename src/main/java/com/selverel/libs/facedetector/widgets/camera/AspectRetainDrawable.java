/*
 * Wraps a drawable and keeps it at its intrinsic aspect ratio inside whatever bounds this wrapper
 * gets, centered, either fitted inside or enlarged to cover them. Drawing, alpha, color filter,
 * opacity and intrinsic size are passed straight to the wrapped drawable.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selverel.libs.drawable.DrawableCallback;

public class AspectRetainDrawable extends Drawable {

    private Drawable mDrawable;
    private Rect mRect;
    private double mAspect;
    private boolean mFill;
    Drawable.Callback mCallback;

    public AspectRetainDrawable(Drawable drawable) {
        mRect = new Rect();
        mFill = false;
        mDrawable = drawable;
        // The ratio is fixed at construction from the wrapped drawable's intrinsic size and isn't
        // refreshed if that size changes later.
        mAspect = (double)mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();
        mCallback = new DrawableCallback(this);
        mDrawable.setCallback(mCallback);
    }

    /**
     * Recomputes the inner bounds at once, but only when the mode actually changes.
     */
    public void fillBounds(boolean fill) {
        if(mFill != fill) {
            mFill = fill;
            onBoundsChange(getBounds());
        }
    }

    /**
     * Example: ratio 2.0 in 400x400 bounds; fitting gives height 200, so 400x200 at y 100; filling
     * makes height 400 and width 800, so x is -200.
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        int width = bounds.width();
        int height = (int) Math.round(width / mAspect);
        if (mFill ? height >= bounds.height() : height <= bounds.height()) {

        } else {
            height = bounds.height();
            width = (int) Math.round(height * mAspect);
        }

        int x = (bounds.left + bounds.right - width) / 2;
        int y = (bounds.top + bounds.bottom - height) / 2;
        mRect.set(x, y,  width + x, height + y);
        mDrawable.setBounds(mRect);
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }
}
