/*
 * Draws a menu category tab: a centered label in a frame, with a full-width bar pinned to the
 * bottom edge. setSelectedState switches between two looks. When selected, the label uses the
 * bottom_menu_category_black color and the bar shows; otherwise the label uses the grey color and
 * the bar is gone. initView reads the colors and text size from resources once, and touches go to
 * a CategoryTouchListener built with this view.
 */
package com.selverel.myshadecore.button;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.FontLoader;

public class MyShadeMenuCategoryButton extends FrameLayout {
    TextView label;
    ImageView leftIndicator;
    /**
     * Both colors are resolved once in initView; setSelectedState only switches between them.
     */
    int selectedTextColor;
    int unselectedTextColor;

    public MyShadeMenuCategoryButton(Context context) {
        super(context);
        initView();
    }

    public MyShadeMenuCategoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        int textSize = (int) getContext().getResources().getDimension(R.dimen.bottom_menu_category_text_size);
        int barHeight = (int) getContext().getResources().getDimension(R.dimen.bottom_menu_category_highlight_bar_height);
        this.selectedTextColor = getResources().getColor(R.color.bottom_menu_category_black);
        this.unselectedTextColor = getResources().getColor(R.color.bottom_menu_category_grey);
        this.label = new TextView(getContext());
        this.label.setTypeface(FontLoader.getDemiFont());
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        this.label.setTextColor(this.unselectedTextColor);
        this.label.setGravity(Gravity.CENTER);
        addView(this.label);
        this.leftIndicator = new ImageView(getContext());
        this.leftIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
        this.leftIndicator.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bottom_bar_category_gold_bar_selector));
        addView(this.leftIndicator);
        // The bar spans the full width and is barHeight pixels tall, pinned to the bottom.
        LayoutParams params = (LayoutParams) this.leftIndicator.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = barHeight;
        params.gravity = Gravity.BOTTOM;
        this.leftIndicator.setLayoutParams(params);
        // The bar starts hidden, matching the unselected label color set above.
        this.leftIndicator.setVisibility(View.GONE);
        setOnTouchListener(new CategoryTouchListener(this));
    }

    public void setSelectedState(boolean selected) {
        // setSelected also updates the view's own selected state, which state-based drawables can
        // follow. The label color and bar visibility then follow isSelected.
        setSelected(selected);
        if (isSelected()) {
            this.label.setTextColor(this.selectedTextColor);
            this.leftIndicator.setVisibility(View.VISIBLE);
            return;
        }
        this.label.setTextColor(this.unselectedTextColor);
        this.leftIndicator.setVisibility(View.GONE);
    }

    /**
     * id is a string resource id, resolved to text here.
     */
    public void setTextContent(int id) {
        this.label.setText(getResources().getString(id));
    }

    public void setText(String string) {
        this.label.setText(string);
    }

    /**
     * size is in pixels.
     */
    public void setTextSize(int size) {
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
    }
}
