/*
 * Keeps the category buttons in step with scrolling. After each scroll it takes the middle visible
 * swatch position and finds which category's offset range holds it. It then selects only that
 * category's button. Reaching the last item forces RED.
 */
package com.selverel.myshadecore.async;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selverel.myshadecore.button.MyShadeMenuCategoryButton;

public final class ShadeMenuScrollListener extends RecyclerView.OnScrollListener {

    final BottomMenu menu;

    public ShadeMenuScrollListener(BottomMenu menu) { this.menu = menu; }

    @Override public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager manager = (LinearLayoutManager) menu.swatchRecycler.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        // Midpoint of the visible range. For example, first 3 and last 9 give index 6.
        int index = (first + last) / 2;

        int myShadeBase = menu.getCategoryOffset(BottomMenu.BottomMenuCategory.MY_SHADES);
        int blondeBase = menu.getCategoryOffset(BottomMenu.BottomMenuCategory.BLONDE);
        int brownBase = menu.getCategoryOffset(BottomMenu.BottomMenuCategory.BROWN);
        int blackBase = menu.getCategoryOffset(BottomMenu.BottomMenuCategory.BLACK);
        int redBase = menu.getCategoryOffset(BottomMenu.BottomMenuCategory.RED);

        // The ranges assume the offsets ascend MY_SHADES < BLONDE < BROWN < BLACK < RED. An index
        // that falls in none of them keeps the BLONDE default. For example, with offsets 0, 5, 12,
        // 20 and 30, index 6 falls in [5, 12) and gives BLONDE.
        BottomMenu.BottomMenuCategory category = BottomMenu.BottomMenuCategory.BLONDE;
        if (index >= myShadeBase && index < blondeBase) {
            category = BottomMenu.BottomMenuCategory.MY_SHADES;
        } else if (index >= blondeBase && index < brownBase) {
            category = BottomMenu.BottomMenuCategory.BLONDE;
        } else if (index >= brownBase && index < blackBase) {
            category = BottomMenu.BottomMenuCategory.BROWN;
        } else if (index >= blackBase && index < redBase) {
            category = BottomMenu.BottomMenuCategory.BLACK;
        } else if (index >= redBase) {
            category = BottomMenu.BottomMenuCategory.RED;
        }

        // When last equals swatchAdapter.getItemCount() minus one, RED is chosen regardless of the midpoint.
        if (last == menu.swatchAdapter.getItemCount() - 1) {
            category = BottomMenu.BottomMenuCategory.RED;
        }

        // Each button is tested against its own tag, so exactly the buttons tagged with the chosen
        // category end up selected.
        for(MyShadeMenuCategoryButton button : menu.categoryButtons) {
            BottomMenu.BottomMenuCategory test = (BottomMenu.BottomMenuCategory) button.getTag();
            if(test == category) {
                button.setSelectedState(true);
            } else {
                button.setSelectedState(false);
            }
        }
    }
}
