/*
 * Implements a custom button as a frame holding an inflated background image and text view, with
 * its own press feedback and click dispatch. Every touch is intercepted and fed to a
 * GestureDetector, whose listener calls the stored click or long-click listener. Meanwhile
 * onTouchEvent swaps the background and text color between a resting pair and a pressed pair.
 * applyNormalState, applySelectedState, setDrawables and setHighlightDrawables choose those pairs.
 * setupButtonForSize, setButtonSize and setCustomButtonSize resize both children together.
 * initAttributes must run first, since every other method uses the views it finds.
 */
package com.selverel.myshadecore.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.widget.MyShadeTextView;

public class MyShadeUIButton extends FrameLayout {
    /**
     * alternateDrawable and pressedTextColorAlt are shown while the button is pressed.
     * currentDrawable and selectedTextColor are the resting look, restored on release.
     */
    Drawable alternateDrawable;
    int alternateTextColor;
    ImageView backgroundImage;
    Drawable currentDrawable;
    /**
     * The four default and highlight drawables are set only by setDrawables and read only by
     * setHighlightDrawables.
     */
    Drawable defaultAltDrawable;
    Drawable defaultDrawable;
    int defaultTextColor;
    Drawable highlightAltDrawable;
    Drawable highlightDrawable;
    int highlightTextColor;
    /**
     * Kept here because setOnClickListener is overridden; only the gesture listener calls it.
     */
    OnClickListener clickListener;
    GestureDetector gestureDetector;
    OnLongClickListener longClickListener;
    int pressedTextColor;
    int pressedTextColorAlt;
    int selectedTextColor;
    MyShadeTextView textView;

    /**
     * Size codes start at 1, and values() lists them in code order, so code c sits at index c - 1.
     * values() returns a copy, so callers cannot change the table.
     */
    public static final class ButtonSize {
        public static final int LARGE = 3;
        public static final int MEDIUM = 2;
        public static final int SMALL = 1;
        public static final int XLARGE = 4;
        /**
         * ICON shows the drawable at its own size, HALF_WIDTH has the medium size and CONSULTATION
         * the large one; with the others the button fills the space its layout params or container
         * set.
         */
        public static final int ICON = 5;
        public static final int HALF_WIDTH = 6;
        public static final int FULL_WIDTH = 7;
        public static final int TREND = 8;
        public static final int CONSULTATION = 9;
        public static final int REGULAR = 10;
        private static final int[] sizes = {SMALL, MEDIUM, LARGE, XLARGE, ICON, HALF_WIDTH, FULL_WIDTH, TREND, CONSULTATION, REGULAR};

        public static int[] values() {
            return sizes.clone();
        }

        protected ButtonSize() {
        }
    }

    /**
     * State codes also start at 1 and sit at index c - 1 in values(): UNKNOWN is 1, SELECTED is 2
     * and NORMAL is 3.
     */
    static final class ButtonState {
        public static final int NORMAL = 3;
        public static final int SELECTED = 2;
        public static final int UNKNOWN = 1;
        private static final int[] states = {UNKNOWN, SELECTED, NORMAL};

        public static int[] values() {
            return states.clone();
        }

        protected ButtonState() {
        }
    }

    final class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        SingleTapGestureListener() {
        }

        /**
         * Returns true only when a click listener exists; a tap with no listener is reported as
         * unhandled.
         */
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            if (MyShadeUIButton.this.clickListener != null) {
                MyShadeUIButton.this.clickListener.onClick(MyShadeUIButton.this);
                return true;
            }
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            if (MyShadeUIButton.this.longClickListener != null) {
                MyShadeUIButton.this.longClickListener.onLongClick(MyShadeUIButton.this);
            }
        }
    }

    public MyShadeUIButton(Context context) {
        super(context);
        initAttributes(null);
    }

    public MyShadeUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * Inflates the layout into this frame, finds both children, sets the font and text size, and
     * applies the normal look. It then reads the XML attributes, which may override size, state
     * and title. It runs from the constructor, so an overriding subclass method runs before that
     * subclass's own field initializers.
     */
    public void initAttributes(AttributeSet attrs) {
        int textSize = (int) getResources().getDimension(R.dimen.myshade_ui_button_text_size);
        inflate(getContext(), R.layout.layout_myshade_ui_button, this);
        setBackgroundColor(Color.TRANSPARENT);
        this.backgroundImage = (ImageView) findViewById(R.id.layout_myshade_ui_button_background);
        this.textView = (MyShadeTextView) findViewById(R.id.layout_myshade_ui_button_text);
        this.textView.setTypeface(FontLoader.getBoldFont());
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        applyNormalState();
        this.gestureDetector = new GestureDetector(getContext(), new SingleTapGestureListener());
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.myshade_ui_button, 0, 0);
            // The XML value is an index into ButtonSize.values(). The default, SMALL - 1, is index
            // 0, which maps to SMALL; for example, an attribute value of 2 reads LARGE. Only
            // MEDIUM, LARGE and XLARGE call setupButtonForSize, so other codes keep the inflated
            // layout's size.
            int typedSize = ButtonSize.values()[typedArray.getInt(R.styleable.myshade_ui_button_ui_button_size, ButtonSize.SMALL - 1)];
            if (typedSize != 0) {
                if (typedSize == ButtonSize.MEDIUM) {
                    setupButtonForSize(ButtonSize.MEDIUM);
                } else if (typedSize == ButtonSize.LARGE) {
                    setupButtonForSize(ButtonSize.LARGE);
                } else if (typedSize == ButtonSize.XLARGE) {
                    setupButtonForSize(ButtonSize.XLARGE);
                }
            }
            // The state is read the same way. The default, UNKNOWN - 1, is index 0 and maps to
            // UNKNOWN, which keeps the normal look applied above; index 1 maps to SELECTED.
            int typedState = ButtonState.values()[typedArray.getInt(R.styleable.myshade_ui_button_ui_button_state, ButtonState.UNKNOWN - 1)];
            if (typedSize != 0) {
                if (typedState == ButtonState.SELECTED) {
                    applySelectedState();
                } else if (typedState == ButtonState.NORMAL) {
                    applyNormalState();
                }
            }
            setText(typedArray.getString(R.styleable.myshade_ui_button_ui_button_title));
            // Recycled after its last read, as TypedArray requires.
            typedArray.recycle();
        }
    }

    /**
     * Normal look: the medium "selected" background rests and the "default" one shows on press.
     * The text uses menu_button_text_white at rest and menu_button_text_default while pressed.
     */
    public final void applyNormalState() {
        this.currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background_button_medium_selected);
        this.alternateDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background_button_medium_default);
        this.selectedTextColor = getResources().getColor(R.color.menu_button_text_white);
        this.pressedTextColorAlt = getResources().getColor(R.color.menu_button_text_default);
        this.backgroundImage.setImageDrawable(this.currentDrawable);
        this.textView.setTextColor(this.selectedTextColor);
    }

    /**
     * The exact inverse of applyNormalState: the resting and pressed backgrounds and text colors
     * swap roles.
     */
    public final void applySelectedState() {
        this.currentDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background_button_medium_default);
        this.alternateDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background_button_medium_selected);
        this.selectedTextColor = getResources().getColor(R.color.menu_button_text_default);
        this.pressedTextColorAlt = getResources().getColor(R.color.menu_button_text_white);
        this.backgroundImage.setImageDrawable(this.currentDrawable);
        this.textView.setTextColor(this.selectedTextColor);
    }

    /**
     * size must be at least 1, because size - 1 indexes UIButtonSizeMapHolder.sizeMap and the
     * entry found picks a case. Cases 1 to 3 read their dimensions, and case 4 sets both values to
     * WRAP_CONTENT. Any other entry leaves both values at -1, which is MATCH_PARENT as a layout
     * param. Only case 3 also swaps in the large backgrounds, replacing whatever resting and
     * pressed images the state had set.
     */
    public void setupButtonForSize(int size) {
        int width = -1;
        int height = -1;
        switch (UIButtonSizeMapHolder.sizeMap[size - 1]) {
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
            case 4:
                width = height = LayoutParams.WRAP_CONTENT;
                break;
        }
        // The value held in height becomes each child's width, and the value held in width becomes
        // its height.
        this.backgroundImage.getLayoutParams().width = height;
        this.backgroundImage.getLayoutParams().height = width;
        this.textView.getLayoutParams().width = height;
        this.textView.getLayoutParams().height = width;
        invalidate();
    }

    /**
     * Sets explicit width and height on both children, in pixels or as a LayoutParams constant.
     */
    public void setButtonSize(int sizeWidth, int sizeHeight) {
        this.backgroundImage.getLayoutParams().width = sizeWidth;
        this.backgroundImage.getLayoutParams().height = sizeHeight;
        this.textView.getLayoutParams().width = sizeWidth;
        this.textView.getLayoutParams().height = sizeHeight;
        invalidate();
    }

    /**
     * Changes only the height of both children, leaving each child's width as it was.
     */
    public void setCustomButtonSize(int size) {
        this.backgroundImage.getLayoutParams().height = size;
        this.textView.getLayoutParams().height = size;
        invalidate();
    }

    /**
     * drawable1 becomes the resting background and drawable2 the pressed one. The highlight pair
     * stores them reversed, so setHighlightDrawables(true) swaps which one rests.
     */
    public final void setDrawables(Drawable drawable1, Drawable drawable2) {
        this.currentDrawable = drawable1;
        this.alternateDrawable = drawable2;
        this.defaultDrawable = drawable1;
        this.defaultAltDrawable = drawable2;
        this.highlightDrawable = drawable2;
        this.highlightAltDrawable = drawable1;
        this.backgroundImage.setImageDrawable(this.currentDrawable);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public TextView getTextView() {
        return this.textView;
    }

    /**
     * Intercepting every event keeps touches from reaching the inflated children, so this view's
     * onTouchEvent handles all of them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so taps and long presses fire whatever the visual
        // branch below does.
        this.gestureDetector.onTouchEvent(event);
        // location holds this view's bounds in the parent's coordinates.
        Rect location = new Rect(getLeft(), getTop(), getRight(), getBottom());
        // Down shows the pressed look; up or cancel restores the resting one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.backgroundImage.setImageDrawable(this.alternateDrawable);
            this.textView.setTextColor(this.pressedTextColorAlt);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.backgroundImage.setImageDrawable(this.currentDrawable);
            this.textView.setTextColor(this.selectedTextColor);
        } else {
            // The touch point is in view coordinates, so adding getLeft and getTop shifts it into
            // the parent coordinates that location uses. Leaving the bounds restores the resting
            // look; moving back in does not show the pressed look again.
            if (event.getAction() == MotionEvent.ACTION_MOVE && !location.contains(getLeft() + ((int) event.getX()), getTop() + ((int) event.getY()))) {
                this.backgroundImage.setImageDrawable(this.currentDrawable);
                this.textView.setTextColor(this.selectedTextColor);
            }
        }
        // Always consumes the event, so the later events of the gesture keep arriving here.
        return true;
    }

    /**
     * Only stores the listener; the View's own click handling is bypassed, and clicks fire through
     * the gesture detector's single tap.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setTextSize(int size) {
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
    }

    public void setTypeface(Typeface typeface) {
        this.textView.setTypeface(typeface);
    }

    /**
     * true uses the reversed pair from setDrawables, false the original pair. The text colors come
     * from highlightTextColor and alternateTextColor, swapped between the two modes.
     */
    public void setHighlightDrawables(boolean useHighlighted) {
        if (useHighlighted) {
            this.currentDrawable = this.highlightDrawable;
            this.alternateDrawable = this.highlightAltDrawable;
            this.selectedTextColor = this.highlightTextColor;
            this.pressedTextColorAlt = this.alternateTextColor;
        } else {
            this.currentDrawable = this.defaultDrawable;
            this.alternateDrawable = this.defaultAltDrawable;
            this.selectedTextColor = this.alternateTextColor;
            this.pressedTextColorAlt = this.highlightTextColor;
        }
        this.backgroundImage.setImageDrawable(this.currentDrawable);
        this.textView.setTextColor(this.selectedTextColor);
    }

    public void setTextTypeface(Typeface typeface) {
        this.textView.setTypeface(typeface);
    }

    public final void resetTextPadding() {
        this.textView.setPadding(0, 0, 0, 0);
    }
}
