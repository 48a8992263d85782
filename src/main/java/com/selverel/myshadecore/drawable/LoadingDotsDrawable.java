package com.selverel.myshadecore.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

/** Draws a row of animated dots. */
public class LoadingDotsDrawable extends Drawable {
    /** The log tag. */
    private static final String    logTag             = LoadingDotsDrawable.class.getSimpleName();

    /** Current tick. */
    public int                     tick               = 0;

    /** Number of dots to draw. */
    public int                     dotCount           = 10;

    /** Index of the last leading dot, or -1 if none. */
    int                            highlightedIndex   = -1;

    /** Kind of shape to draw for dots. */
    public int                     dotShape           = DotShape.RECTANGLE;

    /** Padding around each shape as a fraction of the shape dimension. */
    double                         paddingRatio       = 0.2d;

    /** The paint object used for filling. */
    Paint                          fillPaint          = new Paint();

    /** The paint object used for stroking. */
    Paint                          strokePaint;

    /** Outline color of the leading dots and fill color of the rest. */
    int                            strokeColor;

    /** Fill color of the leading dots and outline color of the rest. */
    int                            fillColor;

    /** The time to wait between ticks, in milliseconds. */
    public long                    frameDelay;

    /** The handler for triggering update animation. */
    Handler                        handler;

    /**
     * Int constants for dotShape. Any other value draws no dots at all.
     */
    public static final class DotShape {
        public static final int CIRCLE    = 1;

        public static final int RECTANGLE = 2;

        /** Array that contains all allowed values of this enum. */
        private static final int[]    VALUES    = { CIRCLE, RECTANGLE };

        protected DotShape() {
        }
    }

    public LoadingDotsDrawable() {
        super();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint = new Paint();
        // Be sure paint will be just stroking, not filling
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 is a hairline, one pixel wide whatever the canvas scale.
        this.strokePaint.setStrokeWidth(0);

        this.strokeColor = Color.DKGRAY;
        this.fillColor = Color.WHITE;

        // prepare the update timer
        this.frameDelay = 200;
        // Handler() binds to the constructing thread's looper, so build this on a looper thread
        // such as the UI thread. The ticker reposts itself every frameDelay ms while visible.
        this.handler = new Handler();
        this.handler.post(new DotsTicker(this));
    }

    /**
     * The view hides the drawable when it is hidden or leaves its window, and shows it again when
     * it is shown: the ticker stops and starts with it.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (changed) {
            this.handler.removeCallbacksAndMessages(null);
            if (visible) {
                this.handler.post(new DotsTicker(this));
            }
        }
        return changed;
    }

    /**
     * Each tick marks one more leading dot. tick % (dotCount + 1) - 1 runs from -1 to dotCount -
     * 1, so 10 dots cycle through 11 frames, the first with no leading dot.
     */
    @Override
    public void draw(Canvas canvas) {
        // define current 'highlighted' dot
        highlightedIndex = tick % (dotCount + 1) - 1;
        if (highlightedIndex == dotCount) {
            // falls on same tick as last dot, push back by one
            highlightedIndex--;
        }

        // find the next bounding box to draw in
        Rect bounds = getBounds();

        // Integer division leaves the remainder unused at the right edge. A width of 205 with 10
        // dots gives 20 px cells and 5 px spare. A dotCount of 0 divides by zero.
        int cellWidth = bounds.width() / dotCount;
        int drawSize = Math.min(cellWidth, bounds.height());
        // With drawSize 20 and ratio 0.2, padding is 4 and the circle radius is 20 / 2 - 4 = 6.
        int padding = (int) (drawSize * paddingRatio);
        float radius = (drawSize / 2 - padding);

        fillPaint.setColor(fillColor);
        strokePaint.setColor(strokeColor);

        // draw the dots up to the current index
        for (int i = 0; i <= highlightedIndex; i++) {
            if (dotShape == DotShape.CIRCLE) {
                // draw in circle form
                float cx = bounds.left + i * cellWidth + cellWidth / 2;
                float cy = bounds.top + bounds.height() / 2;
                canvas.drawCircle(cx, cy, radius, fillPaint);
                canvas.drawCircle(cx, cy, radius, strokePaint);
            } else if (dotShape == DotShape.RECTANGLE) {
                // draw in box form
                float l = bounds.left + i * cellWidth + padding;
                float t = bounds.top + padding;
                // Boxes use the full bounds height minus padding, not drawSize, so they can be
                // taller than wide.
                float r = l + cellWidth - 2 * padding;
                float b = t + bounds.height() - 2 * padding;
                canvas.drawRect(l, t, r, b, fillPaint);
                canvas.drawRect(l, t, r, b, strokePaint);
            }
        }

        // Colours swap for the trailing dots. Leading dots are white with a dark grey outline, the
        // rest the reverse.
        fillPaint.setColor(strokeColor);
        strokePaint.setColor(fillColor);
        // draw the remaining dots with swapped colors
        for (int i = highlightedIndex + 1; i < dotCount; i++) {
            if (dotShape == DotShape.CIRCLE) {
                // draw in circle form
                float cx = bounds.left + i * cellWidth + cellWidth / 2;
                float cy = bounds.top + bounds.height() / 2;
                canvas.drawCircle(cx, cy, radius, fillPaint);
                canvas.drawCircle(cx, cy, radius, strokePaint);
            } else if (dotShape == DotShape.RECTANGLE) {
                // draw in box form
                float l = bounds.left + i * cellWidth + padding;
                float t = bounds.top + padding;
                float r = l + cellWidth - 2 * padding;
                float b = t + bounds.height() - 2 * padding;
                canvas.drawRect(l, t, r, b, fillPaint);
                canvas.drawRect(l, t, r, b, strokePaint);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        // do nothing
    }

}
