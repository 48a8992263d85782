/*
 * An ImageView that always shows a LoadingDotsDrawable created in its XML constructor. Its setters
 * write straight into that drawable's public fields for dot shape, dot count and frame delay.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selverel.myshadecore.drawable.LoadingDotsDrawable;

public class LoadingImageView extends ImageView{

    public LoadingDotsDrawable drawable;

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = new LoadingDotsDrawable();
        setImageDrawable(drawable);
    }

    public void setShape(int shape) {
        // The value is stored on the drawable only; this method triggers no redraw.
        drawable.dotShape = shape;
    }
    public void setNumberOfBlocks(int blocks) {
        drawable.dotCount = blocks;
    }

    public void setBlockTime(long millis) {
        drawable.frameDelay = millis;
    }

}
