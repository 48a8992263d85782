/*
 * Draws a circular count badge: a red filled circle with a thinner darker-red outline, and the
 * count in white on top. onBoundsChange must run before draw gives a visible result, because it
 * derives both the circle radius and the text size from the bounds; until then radius is 0.
 * Callers write count directly and then invalidate.
 */
package com.selverel.libs.modipage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selverel.libs.util.FontLoader;
import com.selverel.utils.DeviceInfo;

public final class BadgeDrawable extends Drawable {

    Paint strokePaint = new Paint();
    Paint fillPaint;
    Paint textPaint;

    /**
     * Read by draw as the number shown; it is set from outside the class, not through a setter.
     */
    int count;
    int radius;
    
    public BadgeDrawable() {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDD2222);
        strokePaint.setStrokeWidth(DeviceInfo.dpToPixels(1));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.RED);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        count = 0;
        radius = 0;
    }

	@Override
    public final void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final float l = bounds.exactCenterX();
        final float t = bounds.exactCenterY();
        canvas.drawCircle(l, t, radius, fillPaint);
        canvas.drawCircle(l, t, radius, strokePaint);

        final String text = count + "";
        final Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // The baseline is placed so the measured text height is centred within bounds.height()
        // counted from y 0: a height of 30 and a text height of 10 give y 20.
        canvas.drawText(text, l, rect.height() + ( bounds.height() - rect.height() ) / 2f, textPaint);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Radius fits the shorter side: bounds of 40x30 give radius 15, and below a text square
        // side of (int)(30 / 1.414) = 21 pixels.
        radius = Math.min(bounds.width(), bounds.height()) / 2;

        // Side of the square inscribed in the badge circle
        int textSide = (int) (2 * radius / Math.sqrt(2));
        float textSize = FontLoader.fitTextSize("99", textPaint, textSide, textSide);
        textPaint.setTextSize(textSize);
    }

    @Override
    public final int getOpacity() {
        return 0;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
