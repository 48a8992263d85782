/*
 * Builds one bottom-menu slot as a frame holding an icon toggle button and a text button pinned to
 * the bottom, and lets the caller keep only one of them. initViews creates both children, and
 * setupIconButtonDrawables fills both from a tab, so it must run before setButtonMode removes one
 * and nulls its field. After that, click listeners, tags and the highlight state go to whichever
 * child remains, and each of these calls checks for null first.
 */
package com.selverel.myshadecore.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.BottomMenu.BottomMenuTab;
import com.selverel.myshadecore.async.Dimens;
import com.selverel.myshadecore.helper.FontLoader;

public final class BottomMenuItem extends FrameLayout {
    MyShadeUIButton button;
    MyShadeUIToggleButton toggleButton;

    public BottomMenuItem(Context context) {
        super(context);
        initViews();
    }

    public BottomMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // getDimension returns pixels, which is why this size is applied below with
        // COMPLEX_UNIT_PX rather than as sp.
        int textSize = (int) getContext().getResources().getDimension(R.dimen.bottom_menu_navigation_text_size);
        toggleButton = new MyShadeUIToggleButton(getContext());
        // The toggle is added first, so the text button added later draws on top of it in this
        // frame.
        addView(this.toggleButton);
        button = new MyShadeUIButton(getContext());
        button.resetTextPadding();
        Drawable defaultBackground = ContextCompat.getDrawable(getContext(), R.drawable.bottom_bar_background_default);
        Drawable activeBackground = ContextCompat.getDrawable(getContext(), R.drawable.bottom_bar_background_active);
        button.setDrawables(defaultBackground, activeBackground);
        int defaultColor = ContextCompat.getColor(getContext(), R.color.bottom_menu_button_text_default);
        int selectedColor = ContextCompat.getColor(getContext(), R.color.bottom_menu_button_text_selected);
        MyShadeUIButton menuButton = button;
        // Only two resource colors feed all six color fields; the initial text color below is the
        // default color, because selectedTextColor holds it.
        menuButton.selectedTextColor = defaultColor;
        menuButton.pressedTextColorAlt = selectedColor;
        menuButton.highlightTextColor = defaultColor;
        menuButton.pressedTextColor = selectedColor;
        menuButton.defaultTextColor = selectedColor;
        menuButton.alternateTextColor = defaultColor;
        menuButton.textView.setTextColor(menuButton.selectedTextColor);
        // Passes -1 for width, the Android layout constant for match-parent, with the shared
        // bottom-menu height.
        button.setButtonSize(-1, Dimens.bottomMenuNavigationHeight);
        button.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.getTextView().setTypeface(FontLoader.getBookFont());
        // After addView, Gravity.BOTTOM pins the text button to the bottom of the
        // slot.
        addView(button);
        ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.BOTTOM;
    }

    /**
     * Needs both children to still exist, so call it before setButtonMode.
     */
    public final void setupIconButtonDrawables(BottomMenuTab tab) {
        Drawable defaultImage = ContextCompat.getDrawable(getContext(), tab.mDefaultImagePath);
        Drawable activeImage = ContextCompat.getDrawable(getContext(), tab.mActiveImagePath);
        toggleButton.setDrawables(defaultImage, activeImage);
        button.setText(getResources().getString(tab.mTextId));
    }

    /**
     * true keeps the text button and drops the toggle, and false does the reverse; the dropped
     * child is removed and nulled and never recreated.
     */
    public final void setButtonMode(boolean useTextButton) {
        if (useTextButton) {
            button.setVisibility(View.VISIBLE);
            removeView(toggleButton);
            toggleButton = null;
        } else {
            removeView(button);
            button = null;
            toggleButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        if (button != null)
            button.setOnClickListener(listener);
        if (toggleButton != null)
            toggleButton.setOnClickListener(listener);
    }

    @Override
    public final void setTag(Object tag) {
        super.setTag(tag);
        if (button != null)
            button.setTag(tag);
        if (toggleButton != null)
            toggleButton.setTag(tag);
    }


    public final void setHighlighted(boolean highlighted) {
        if (button != null)
            button.setHighlightDrawables(highlighted);
        if (toggleButton != null)
            toggleButton.setButtonDrawableSet(highlighted);
    }
}
