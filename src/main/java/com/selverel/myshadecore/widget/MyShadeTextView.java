/*
 * A TextView whose String setters pass text through TextStyler.styleText, together with this view,
 * before display. Null strings are ignored and leave the current text in place.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selverel.myshadecore.spans.TextStyler;

public class MyShadeTextView extends TextView {

    public MyShadeTextView(Context context) {
        super(context);
    }

    public MyShadeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyShadeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextWithId(int id) {
        // The id is resolved with getString, so an unknown id throws Resources.NotFoundException.
        setTextWithString(getContext().getString(id));
    }

    /**
     * An overload, not an override: calls whose argument is typed as CharSequence reach
     * TextView.setText and skip styling.
     */
    public void setText(String text) {
        if (text != null) {
            super.setText(TextStyler.styleText(text, this));
        }
    }

    public void setTextWithString(String text) {
        if (text != null) {
            super.setText(TextStyler.styleText(text, this));
        }
    }
}
