/*
 * Builds a selectable answer row entirely in code: a full-size unselected color layer, a full-size
 * selected color layer above it, a right-aligned checkmark, and a full-size text label added last
 * so it draws on top. Selection has two entry points. setStateSelected switches colors and
 * visibility at once. setSelectedAnimated scales the selected layer from the left edge, fades the
 * text color through the label listener classes and fades the checkmark. Both return early when
 * the requested state equals isSelected(), so repeated calls do nothing, and setStateSelected
 * resets the scale and alpha that the animated path changes.
 */
package com.selverel.myshadecore.widget.profile;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.FontLoader;

public final class ConsultationOptionView extends RelativeLayout {

    /**
     * Package-private so the label color listener classes in this package can set its text color
     * on each animation frame.
     */
    TextView label;

    ImageView unselectedBackground;
    ImageView selectedBackground;

    ImageView checkmark;

    /**
     * Colors are resolved once in initLayout; both the instant and the animated paths switch the
     * label and layers between these four values.
     */
    int unselectedBackgroundColor;
    int unselectedTextColor;
    int selectedBackgroundColor;
    int selectedTextColor;

    public ConsultationOptionView(Context context)  {
        super(context);
        initLayout();
    }

    public ConsultationOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        int text_size = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_highlight_button_text_size);
        int side_margins = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_highlight_button_side_padding);
        int checkmark_size = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_highlight_button_checkmark_length);
        this.unselectedBackgroundColor = ContextCompat.getColor(this.getContext(), R.color.menu_white);
        this.unselectedTextColor = Color.BLACK;
        this.selectedBackgroundColor = ContextCompat.getColor(this.getContext(), R.color.menu_default_color);
        this.selectedTextColor = ContextCompat.getColor(this.getContext(), R.color.menu_button_text_white);

        //unselected bg color
        this.unselectedBackground = new ImageView(this.getContext());
        this.unselectedBackground.setBackgroundColor(this.unselectedBackgroundColor);
        // The layout params are edited only after addView, because the view has none until the
        // parent assigns its defaults; sizing happens by mutating that object in place.
        this.addView(this.unselectedBackground);
        this.unselectedBackground.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.unselectedBackground.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        //selected bg color
        this.selectedBackground = new ImageView(this.getContext());
        // Added after the unselected layer, so when visible it covers it completely; it starts
        // GONE because a new row is unselected.
        this.selectedBackground.setBackgroundColor(this.selectedBackgroundColor);
        this.addView(this.selectedBackground);
        this.selectedBackground.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.selectedBackground.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.selectedBackground.setVisibility(View.GONE);

        //checkmark
        this.checkmark = new ImageView(this.getContext());
        this.checkmark.setBackgroundColor(Color.TRANSPARENT);
        this.addView(this.checkmark);
        // The cast holds because the parent is a RelativeLayout; the rules pin the checkmark to
        // the right edge, centered vertically and inset by the same side margin the label uses on
        // its left.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)this.checkmark.getLayoutParams();
        rlp.width = checkmark_size;
        rlp.height = checkmark_size;
        rlp.rightMargin = side_margins;
        rlp.addRule(CENTER_VERTICAL);
        rlp.addRule(ALIGN_PARENT_RIGHT);
        this.checkmark.setLayoutParams(rlp);
        this.checkmark.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.consultation_checkmark_white));
        this.checkmark.setVisibility(View.GONE);

        //text field
        this.label = new TextView(this.getContext());
        // Added last so the text draws above both color layers.
        this.addView(this.label);
        this.label.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.label.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The size is already in pixels, so COMPLEX_UNIT_PX prevents a second density or font
        // scaling.
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        this.label.setTypeface(FontLoader.getBookFont());
        this.label.setGravity(Gravity.CENTER_VERTICAL);
        this.label.setTextColor(this.unselectedTextColor);
        this.label.setPadding(side_margins, 0, 0, 0);
    }

    public final void setStateSelected(boolean state) {
        if (state == this.isSelected()) {
            return;
        }

        this.setSelected(state);

        if (state) {
            // Stopping any running scale or alpha animation first keeps it from overwriting the
            // values set here; scaleX is reset to 1 because an animated deselect leaves the layer
            // at scaleX 0.
            this.selectedBackground.animate().cancel();
            this.selectedBackground.setScaleX(1f);
            this.selectedBackground.setVisibility(View.VISIBLE);
            this.label.setTextColor(this.selectedTextColor);
            this.checkmark.animate().cancel();
            this.checkmark.setAlpha(1f);
            this.checkmark.setVisibility(View.VISIBLE);
        }
        else {
            this.selectedBackground.setVisibility(View.GONE);
            this.label.setTextColor(this.unselectedTextColor);
            this.checkmark.setVisibility(View.GONE);
        }
    }

    public final void setText(String s) {
        this.label.setText(s);
    }


    public final void setSelectedAnimated(boolean selected) {
        if (selected == this.isSelected()) {
            return;
        }

        this.setSelected(selected);

        //animate scaling selected background
        ScaleAnimationListener animation_listener = new ScaleAnimationListener(this);

        if (selected) {
            // config_shortAnimTime is the platform's short animation duration in milliseconds,
            // shared by the background and checkmark animations.
            animateSelectedBackgroud(this.selectedBackground, this.getResources().getInteger(android.R.integer.config_shortAnimTime), animation_listener);
            animateTextColor(true);
            animateCheckmark(true);
        }
        else {
            deanimateSelectedBackground(this.selectedBackground, this.getResources().getInteger(android.R.integer.config_shortAnimTime), animation_listener);
            animateTextColor(false);
            animateCheckmark(false);
        }
    }

    private void animateSelectedBackgroud(View v, long duration, Animator.AnimatorListener listener) {
        float zero = 0f;
        float hundred = 1f;
        v.setVisibility(View.VISIBLE);
        // With the pivot at x=0 the layer grows from the left edge: halfway through, scaleX 0.5
        // covers the left half of the row. Forcing scaleX to 0 first makes the sweep start empty
        // whatever the previous state.
        v.setPivotX(0f);
        v.setScaleX(zero);
        v.animate().setDuration(duration).scaleX(hundred).setListener(listener);
    }

    private void deanimateSelectedBackground(View v, long duration, Animator.AnimatorListener listener) {
        float zero = 0f;
        float hundred = 1f;
        // The layer is made visible and set to full width before shrinking toward the left edge;
        // it stays VISIBLE at scaleX 0 when done, which is why setStateSelected resets scaleX.
        v.setVisibility(View.VISIBLE);
        v.setPivotX(0f);
        v.setScaleX(hundred);
        v.animate().setDuration(duration).scaleX(zero).setListener(listener);
    }

    private void animateTextColor(boolean selected) {
        if (selected) {
            // Starting from the label's current color lets an interrupted fade continue from its
            // midpoint; ArgbEvaluator blends each channel, and with no duration set the animator
            // uses ValueAnimator's default.
            ValueAnimator va = ValueAnimator.ofObject(new ArgbEvaluator(), this.label.getCurrentTextColor(), selectedTextColor);
            va.addUpdateListener(new LabelColorUpdateListener(this));
            va.start();
        }
        else {
            ValueAnimator va = ValueAnimator.ofObject(new ArgbEvaluator(), this.label.getCurrentTextColor(), unselectedTextColor);
            va.addUpdateListener(new LabelColorFadeListener(this));
            va.start();
        }
    }

    private void animateCheckmark(boolean selected) {
        long duration = this.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The checkmark starts GONE, so it must become visible for either fade to be seen; after
        // fading out it remains VISIBLE with alpha 0.
        if (this.checkmark.getVisibility() == View.GONE) {
            this.checkmark.setVisibility(View.VISIBLE);
        }

        if (selected) {
            this.checkmark.setAlpha(0f);
            this.checkmark.animate()
                    .alpha(1.0f)
                    .setDuration(duration);
        }
        else {
            this.checkmark.setAlpha(1f);
            this.checkmark.animate()
                    .alpha(0f)
                    .setDuration(duration);
        }
    }


}
