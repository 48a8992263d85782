/*
 * Moves the edges of r inward in place, left and right by about 10% of the width each and top and
 * bottom by about 7.5% of the height. It then limits every edge to lie between Float.MIN_VALUE,
 * the smallest positive float, and Float.MAX_VALUE.
 */
package com.selverel.geometry;

import android.graphics.RectF;

public final class RectUtils {
    public static void expandAndClamp(final RectF r) {
        final float deltax = -0.19999999f * r.width() / 2.0f;
        final float deltaY = -0.14999998f * r.height() / 2.0f;
        r.left -= deltax;
        final RectF rectF = r;
        rectF.top -= deltaY;
        final RectF rectF2 = r;
        rectF2.right += deltax;
        final RectF rectF3 = r;
        rectF3.bottom += deltaY;
        r.left = MathUtils.clamp(r.left, Float.MAX_VALUE, Float.MIN_VALUE);
        r.top = MathUtils.clamp(r.top, Float.MAX_VALUE, Float.MIN_VALUE);
        r.right = MathUtils.clamp(r.right, Float.MAX_VALUE, Float.MIN_VALUE);
        r.bottom = MathUtils.clamp(r.bottom, Float.MAX_VALUE, Float.MIN_VALUE);
    }
}
