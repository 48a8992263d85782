package com.selverel.myshadecore.button;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for a category tab: the bar shows while a finger is down and then follows the
 * tab's selected state again. Returns false, so the tab's click listener still gets the tap.
 */
final class CategoryTouchListener implements View.OnTouchListener {
    private final MyShadeMenuCategoryButton button;

    CategoryTouchListener(MyShadeMenuCategoryButton button) {
        this.button = button;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                button.leftIndicator.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                button.setSelectedState(button.isSelected());
                break;
            default:
                break;
        }
        return false;
    }
}
