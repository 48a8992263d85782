/*
 * Builds a vertical menu of four icon buttons: a main button that never toggles itself, plus
 * large, medium and small swatch buttons, each with its own click listener built around this menu.
 * setExpanded shows or hides the three size buttons while the main button stays. The host supplies
 * the main button's handlers, its icons and an OnOptionSelectedListener.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.button.MyShadeUIToggleButton;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

public class AdjustSwatchSizeMenu extends LinearLayout {

    /**
     * Package-visible so AdjustView can call it directly to preselect a size. It is null until a
     * setter runs, and both setters write this same field, so the last call of either wins.
     */
    OnOptionSelectedListener optionListener;
    public void setOnOptionSelectedListener(OnOptionSelectedListener optionListener) {
        this.optionListener = optionListener;
    }
    AdjustSwatchSizeMenu menuSelf;

    MyShadeUIToggleButton mainButton;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int option);
    }

    /**
     * Ordered main, large, medium, small; index 0 is the main button, which setExpanded never
     * hides.
     */
    ArrayList<View> buttons;

    /**
     * Only records the last setExpanded value. initButtons sets it false without hiding anything,
     * so the size buttons stay visible until setExpanded(false) is called, as AdjustView does.
     */
    boolean expanded;

    public AdjustSwatchSizeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtons();
    }

    private void initButtons() {

        menuSelf = this;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.BOTTOM);

        this.expanded = false;

        // the first button as a toggle button, to open up our menu
        // it does not toggle itself
        mainButton = new MyShadeUIToggleButton(this.getContext());
        mainButton.setupButtonForSize(MyShadeUIButton.ButtonSize.ICON);
        mainButton.toggleable = false;

        // then our large
        MyShadeUIButton largeButton = new MyShadeUIButton(this.getContext());
        largeButton.setupButtonForSize(MyShadeUIButton.ButtonSize.ICON);
        Drawable swatchDrawableLarge = ContextCompat.getDrawable(this.getContext(), R.drawable.adjustview_swatch_large);
        largeButton.setDrawables(swatchDrawableLarge, swatchDrawableLarge);
        largeButton.setOnClickListener(new AdjustSwatchSizeMenuClickListener(menuSelf));

        // then our medium
        MyShadeUIButton mediumButton = new MyShadeUIButton(this.getContext());
        mediumButton.setupButtonForSize(MyShadeUIButton.ButtonSize.ICON);
        Drawable swatchDrawableMedium = ContextCompat.getDrawable(this.getContext(), R.drawable.adjustview_swatch_medium);
        mediumButton.setDrawables(swatchDrawableMedium, swatchDrawableMedium);
        mediumButton.setOnClickListener(new MediumSwatchClickListener(menuSelf));

        // then our small
        MyShadeUIButton smallButton = new MyShadeUIButton(this.getContext());
        smallButton.setupButtonForSize(MyShadeUIButton.ButtonSize.ICON);
        Drawable swatchDrawableSmall = ContextCompat.getDrawable(this.getContext(), R.drawable.adjustview_swatch_small);
        smallButton.setDrawables(swatchDrawableSmall, swatchDrawableSmall);
        smallButton.setOnClickListener(new SmallSwatchClickListener(menuSelf));

        buttons = new ArrayList<View>();
        buttons.add(mainButton);
        buttons.add(largeButton);
        buttons.add(mediumButton);
        buttons.add(smallButton);

        // Adding in reverse puts the main button last, at the bottom. Top to bottom the order is
        // small, medium, large, main, so with Gravity.BOTTOM the menu grows upward from the main
        // button.
        for (int i=buttons.size()-1; i>=0 ;i--) {
            this.addView(buttons.get(i));
            buttons.get(i).setPadding(0, 0, 0, DeviceInfo.dpToPixels(8));
        }

    }

    /**
     * The selected drawable is passed first and the normal one second to the main button's
     * setDrawables; the size buttons keep their own icons.
     */
    public final void setMenuIcons(Drawable normalDrawable, Drawable selectedDrawable) {
        mainButton.setDrawables(selectedDrawable, normalDrawable);
    }

    /**
     * The loops start at index 1 so only the size buttons change. GONE rather than INVISIBLE lets
     * the layout collapse to just the main button when closed.
     */
    public final void setExpanded(boolean open) {

        expanded = open;
        if (!expanded) {
            for (int i=1; i < buttons.size() ;i++) {
                buttons.get(i).setVisibility(View.GONE);
            }
        } else {
            for (int i=1; i < buttons.size() ;i++) {
                buttons.get(i).setVisibility(View.VISIBLE);
            }
        }

    }

    public void setMenuOptionClickListener(OnClickListener listener) {
        mainButton.setOnClickListener(listener);
    }
    public void setMenuOptionLongClickListener(OnLongClickListener listener) {
        mainButton.setOnLongClickListener(listener);
    }

    /**
     * Int constants in place of an enum; values() returns a copy so callers cannot change VALUES.
     * AdjustView.brushSizeFor turns these into 48, 24 and 12 dp brushes.
     */
    public static final class SwatchSize {
        protected SwatchSize() {}

        public static final int SIZE_LARGE = 1;
        public static final int SIZE_MEDIUM = 2;
        public static final int SIZE_SMALL = 3;

        private static final int[] VALUES = new int[]{SIZE_LARGE, SIZE_MEDIUM, SIZE_SMALL};

        public static int[] values() {
            return VALUES.clone();
        }
    }


    public void setOptionSelectedListener(OnOptionSelectedListener optionSelectedListener) {
        this.optionListener = optionSelectedListener;
    }

    public void setMenuButtonShouldUseSelectedSet(boolean useSelectedSet) {
        mainButton.setButtonDrawableSet(useSelectedSet);
    }

}
