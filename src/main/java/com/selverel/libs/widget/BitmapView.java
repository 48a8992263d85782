/*
 * Shows one drawable through the pan-and-zoom matrix it inherits. setBitmap wraps a bitmap in a
 * BitmapDrawable for setDrawable, which sizes the content to it and resets the matrix. onDraw then
 * paints the drawable through innerMatrix after the base view has drawn.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A MatrixImageView that shows a bitmap or drawable as its content.
 */
public class BitmapView extends MatrixImageView {

    private Drawable drawable;
    private Bitmap bitmap;

    public BitmapView(Context context) {
        super(context);
    }

    public BitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        setDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The content takes the bitmap's pixel size (else the drawable's intrinsic size) and is placed anew; null shows nothing.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Kept only for a BitmapDrawable, so getBitmap returns null for any other drawable.
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (drawable == null) {
            setContentSize(0, 0);
        } else {
            setContentSize(bitmap != null ? bitmap.getWidth() : drawable.getIntrinsicWidth(),
                    bitmap != null ? bitmap.getHeight() : drawable.getIntrinsicHeight());
            // Bounds matching the content size place the drawable at the content origin, so
            // innerMatrix alone maps it into the view; an 800x600 bitmap gets bounds 0,0,800,600.
            drawable.setBounds(0, 0, getContentWidth(), getContentHeight());
        }
        resetMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            // The save and restore keep the matrix from affecting anything drawn on the canvas
            // afterwards.
            int saveCount = canvas.save();
            canvas.concat(innerMatrix);
            drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
