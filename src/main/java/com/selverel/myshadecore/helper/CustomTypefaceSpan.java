package com.selverel.myshadecore.helper;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * <p> A span that draws text with a given typeface, faking bold and italic when the
 * typeface lacks a style the paint already had.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    /**
     * Applied to both measure and draw state so text is measured with the same typeface, fake bold
     * and skew it is drawn with.
     */
    private final Typeface typeface;
    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface type) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as plain style.
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }
  
        // Style bits the paint had but the new typeface lacks; a bold-italic paint with a bold
        // typeface leaves only ITALIC to fake.
        int fake = oldStyle & ~type.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            // if the chosen font doesn't define bold, but the user requested it, add
            // it
            paint.setFakeBoldText(true);
        }
  
        if ((fake & Typeface.ITALIC) != 0) {
            final float lean = -0.25f; // Fake slant
            paint.setTextSkewX(lean);
        }
  
        paint.setTypeface(type);
    }
}
