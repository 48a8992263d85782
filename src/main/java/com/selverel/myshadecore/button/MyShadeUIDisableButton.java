/*
 * Extends MyShadeUIButton with a disabled mode. An overlay image in the ui_button_faded_white
 * color is laid over the text view and shown while disabled, and touches are refused while
 * disabled. initAttributes creates the overlay after the base setup and starts the button enabled.
 * The resize overrides keep the overlay's size in step with the button's children.
 */
package com.selverel.myshadecore.button;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selverel.myshadecore.R;

public class MyShadeUIDisableButton extends MyShadeUIButton {
    /**
     * Null until initAttributes adds it, and the base initAttributes may call setupButtonForSize
     * before then.
     */
    ImageView blockingView;
    /**
     * This initializer runs after the super constructor, so the flag is false once construction
     * ends, which is also what setDisabled(false) sets.
     */
    boolean disabled = false;

    public MyShadeUIDisableButton(Context context) {
        super(context);
    }

    public MyShadeUIDisableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initAttributes(AttributeSet attrs) {
        // Base setup runs first, so the inflated container and textView exist before the overlay
        // is attached.
        super.initAttributes(attrs);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_myshade_ui_button_container);
        this.blockingView = new ImageView(getContext());
        relativeLayout.addView(this.blockingView);
        bringChildToFront(this.blockingView);
        this.blockingView.setAdjustViewBounds(true);
        this.blockingView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The overlay's edges align with textView's, so it covers exactly the text view's area.
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, this.textView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, this.textView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, this.textView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.textView.getId());
        this.blockingView.setLayoutParams(layoutParams);
        // A solid ColorDrawable fills the overlay by default; setBlockingDrawable can replace it.
        this.blockingView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.ui_button_faded_white)));
        // The minimum size keeps the overlay at least as large as the medium dimensions, even
        // before it is resized.
        this.blockingView.setMinimumWidth((int) getResources().getDimension(R.dimen.myshade_ui_button_medium_width));
        this.blockingView.setMinimumHeight((int) getResources().getDimension(R.dimen.myshade_ui_button_medium_height));
        // Starts enabled; INVISIBLE hides the overlay but keeps it laid out.
        setDisabled(false);
    }

    public void setBlockingDrawable(Drawable drawable) {
        this.blockingView.setImageDrawable(drawable);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (this.disabled) {
            this.blockingView.setVisibility(VISIBLE);
        } else {
            this.blockingView.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled the event is not consumed, so no pressed look, click or long click
        // occurs. Refusing the down event also stops the rest of that gesture from arriving.
        if (this.disabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setupButtonForSize(int size) {
        getResources().getBoolean(R.bool.isPhone);
        int width = -1;
        int height = -1;
        // Uses the same lookup as the base class, but any map entry other than 1 to 3 falls back
        // to the medium dimensions, so this override has no wrap-content or match-parent case.
        switch (DisableButtonSizeMapHolder.sizeMap[size - 1]) {
            case 1:
                width = (int) getResources().getDimension(R.dimen.myshade_ui_button_small_height);
                height = (int) getResources().getDimension(R.dimen.myshade_ui_button_small_width);
                break;
            case 2:
                width = (int) getResources().getDimension(R.dimen.myshade_ui_button_medium_height);
                height = (int) getResources().getDimension(R.dimen.myshade_ui_button_medium_width);
                break;
            case 3:
                width = (int) getResources().getDimension(R.dimen.myshade_ui_button_large_height);
                height = (int) getResources().getDimension(R.dimen.myshade_ui_button_large_width);
                this.currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background_button_large_default);
                this.alternateDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background_button_large_selected);
                this.backgroundImage.setImageDrawable(this.currentDrawable);
                break;
            default:
                width = (int) getResources().getDimension(R.dimen.myshade_ui_button_medium_height);
                height = (int) getResources().getDimension(R.dimen.myshade_ui_button_medium_width);
                break;
        }
        this.backgroundImage.getLayoutParams().width = height;
        this.backgroundImage.getLayoutParams().height = width;
        this.textView.getLayoutParams().width = height;
        this.textView.getLayoutParams().height = width;
        // A size from the layout's attributes comes before the overlay exists; its edges follow
        // the text view then.
        if (this.blockingView != null) {
            this.blockingView.getLayoutParams().width = height;
            this.blockingView.getLayoutParams().height = width;
        }
        invalidate();
    }

    @Override
    public final void setButtonSize(int sizeWidth, int sizeHeight) {
        super.setButtonSize(sizeWidth, sizeHeight);
        // Needs the overlay from initAttributes; the overlay gets the same width and height as the
        // children.
        this.blockingView.getLayoutParams().width = sizeWidth;
        this.blockingView.getLayoutParams().height = sizeHeight;
        invalidate();
    }

    @Override
    public void setCustomButtonSize(int size) {
        super.setCustomButtonSize(size);
        // Only the overlay's height follows the new size; its width is unchanged.
        this.blockingView.getLayoutParams().height = size;
        invalidate();
    }
}
