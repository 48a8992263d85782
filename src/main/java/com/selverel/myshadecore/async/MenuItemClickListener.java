/*
 * Makes the BottomMenuTab stored in the clicked view's tag the menu's selected tab; any other tag
 * type fails the cast.
 */
package com.selverel.myshadecore.async;

import android.view.View;

public final class MenuItemClickListener implements View.OnClickListener {

    final BottomMenu menu;

    public MenuItemClickListener(BottomMenu menu) { this.menu = menu; }

    @Override public final void onClick(View target) {
        BottomMenu.BottomMenuTab tab = (BottomMenu.BottomMenuTab) target.getTag();
        menu.setSelectedTab(tab);
    }
}
