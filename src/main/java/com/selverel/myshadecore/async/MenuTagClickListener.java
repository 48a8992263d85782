/*
 * On click, reads the BottomMenuTab from the view's tag and passes it to the menu's
 * setSelectedTab; a view tagged with another type throws on the cast.
 */
package com.selverel.myshadecore.async;

import android.view.View;

import java.util.Locale;

public final class MenuTagClickListener implements View.OnClickListener {

    final BottomMenu menu;

    public MenuTagClickListener(BottomMenu menu) { this.menu = menu; }

    @Override public final void onClick(View v) {
        BottomMenu.BottomMenuTab tab = (BottomMenu.BottomMenuTab) v.getTag();
        Locale locale = menu.activity.getResources().getConfiguration().locale;
        menu.setSelectedTab(tab);
    }
}
