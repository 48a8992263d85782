/*
 * Builds a vertical panel with a menu_white background, holding a text description above an
 * extra-large MyShadeUIButton, both centered horizontally. All three constructors run initView,
 * which creates and adds both child views. The setters then forward text, text size, padding,
 * gravity, button size and click listeners to those two children.
 */
package com.selverel.myshadecore.button;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.FontLoader;

public class MyShadeDescriptionButton extends LinearLayout {
    public MyShadeUIButton button;
    public TextView descriptionView;

    public MyShadeDescriptionButton(Context context) {
        super(context);
        initView();
    }

    public MyShadeDescriptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyShadeDescriptionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Children are added in order, description first and button second, which fixes their
     * top-to-bottom placement. Each child's layout params are read back after addView, once
     * LinearLayout has created them.
     */
    private void initView() {
        // getDimension returns pixels, so the size is applied in pixels.
        int descMargin = (int) getContext().getResources().getDimension(R.dimen.myshade_ui_description_button_text_size);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_white));
        this.descriptionView = new TextView(getContext());
        this.descriptionView.setTypeface(FontLoader.getBookFont());
        this.descriptionView.setTextColor(Color.BLACK);
        // Pixel units match the pixel value that getDimension returned, so the dimension is not
        // scaled a second time.
        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) descMargin);
        addView(this.descriptionView);
        LayoutParams params = (LayoutParams) this.descriptionView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        this.descriptionView.setLayoutParams(params);
        this.button = new MyShadeUIButton(getContext());
        this.button.setupButtonForSize(MyShadeUIButton.ButtonSize.XLARGE);
        // The button starts with empty text and the normal look until setButtonText supplies a
        // label.
        this.button.setText("");
        addView(this.button);
        params = (LayoutParams) this.button.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        this.button.setLayoutParams(params);
        this.button.applyNormalState();
    }

    public void setDescriptionGravity(int gravity) {
        this.descriptionView.setGravity(gravity);
    }

    public void setDescriptionText(String text) {
        this.descriptionView.setText(text);
    }

    /**
     * Takes a SpannableString so that spans the caller set, such as a highlighted product name,
     * are kept.
     */
    public void setDescriptionText(SpannableString text) {
        this.descriptionView.setText(text);
    }

    /**
     * px is applied in raw pixels, not scaled units.
     */
    public void setDescriptionTextSizeComplexPX(int px) {
        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) px);
    }

    public void setButtonText(String text) {
        this.button.setText(text);
    }

    public final void setDescriptionPadding(int left, int top, int right, int bottom) {
        this.descriptionView.setPadding(left, top, right, bottom);
    }

    public void setButtonOnClickListener(OnClickListener listener) {
        this.button.setOnClickListener(listener);
    }

    /**
     * newSize is one of the MyShadeUIButton.ButtonSize codes. setupButtonForSize uses newSize - 1
     * as an array index, so a value below 1 fails.
     */
    public void setButtonSize(int newSize) {
        this.button.setupButtonForSize(newSize);
    }
}
