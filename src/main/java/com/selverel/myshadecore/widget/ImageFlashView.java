/*
 * Keeps an ImageView pulsing by animating its alpha in an endless loop. Each constructor starts
 * the animation, attaching restarts it if it is not running, and detaching cancels it.
 */
package com.selverel.myshadecore.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView which keeps fading its alpha in and out
 */
public class ImageFlashView extends ImageView {

    private ObjectAnimator mFlashAnimator;

    public ImageFlashView(Context context) {
        super(context);
        startFlashAnimation();
    }

    public ImageFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startFlashAnimation();
    }

    public ImageFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startFlashAnimation();
    }

    /**
     * Keyframes 0, 128, 255, 128, 0 over 3400ms give four 850ms steps, so each cycle starts and
     * ends fully transparent.
     */
    private void startFlashAnimation() {
        // use object animator
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "alpha", new int[]{0x0, 0x80, 0xFF, 0x80, 0x00});
        objectAnimator.setDuration(3400);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        mFlashAnimator = objectAnimator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFlashAnimator != null && !mFlashAnimator.isStarted()) {
            mFlashAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling is needed because an INFINITE animator would otherwise keep running and
        // holding this view after it leaves the window.
        if (mFlashAnimator != null) {
            mFlashAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
