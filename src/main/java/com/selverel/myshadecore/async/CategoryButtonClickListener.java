/*
 * Handles a tap on a category button. It marks only the tapped button as selected, looks up where
 * that category starts in the swatch list, and jumps the list there. Both the view and its tag
 * must be the expected menu types, or the casts throw.
 */
package com.selverel.myshadecore.async;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.selverel.myshadecore.button.MyShadeMenuCategoryButton;

public final class CategoryButtonClickListener implements View.OnClickListener {

    final BottomMenu menu;

    public CategoryButtonClickListener(BottomMenu menu) { this.menu = menu; }

    @Override public final void onClick(View target) {

        MyShadeMenuCategoryButton button = (MyShadeMenuCategoryButton)target;

        for(MyShadeMenuCategoryButton btn : menu.categoryButtons) {
            btn.setSelectedState(false);
        }

        button.setSelectedState(true);

        BottomMenu.BottomMenuCategory category = (BottomMenu.BottomMenuCategory)target.getTag();
        int baseIndex = menu.getCategoryOffset(category);

        // Stops any running fling first, so leftover momentum does not carry the list away from
        // the jump target.
        menu.swatchRecycler.stopScroll();

        LinearLayoutManager manager = (LinearLayoutManager)menu.swatchRecycler.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();

        // center the category's first swatch among the visible items
        int halfVisible = (last - first) / 2;

        // Shifts the target back by half the visible span so the category start lands near the
        // middle. For example, offset 20 with items 10..16 visible gives 20 - 3 = 17. A result
        // below zero is clamped to 0.
        baseIndex = Math.max(0, baseIndex - halfVisible);

        manager.scrollToPositionWithOffset(baseIndex, 0);
    }
}
