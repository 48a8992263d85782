/*
 * Handles a click on the expert picks filter button. It clears the selected state of every
 * category button on the panel, then marks the clicked view, which must be a
 * MyShadeMenuCategoryButton. Finally it reports true to any consultation listener and records the
 * choice in expertPicksSelected.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

import com.selverel.myshadecore.button.MyShadeMenuCategoryButton;

final class ExpertFilterClickListener implements View.OnClickListener {

    final SlidingProductLayout panel;


    ExpertFilterClickListener(SlidingProductLayout panel) {
        this.panel = panel;
    }

    public final void onClick(final View view) {

        for(MyShadeMenuCategoryButton b : panel.categoryButtons) {

            b.setSelectedState(false);
        }

        ((MyShadeMenuCategoryButton)view).setSelectedState(true);

        if (panel.consultationListener != null) {
            panel.consultationListener.onFilterSelected(true);
        }

        panel.expertPicksSelected = true;

    }
}
