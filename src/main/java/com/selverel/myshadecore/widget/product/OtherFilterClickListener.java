/*
 * Handles a click on the "other" filter button, mirroring the expert picks handler. It clears
 * every category button, selects the clicked one, which must be a MyShadeMenuCategoryButton, and
 * reports false to any consultation listener. It then clears expertPicksSelected.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

import com.selverel.myshadecore.button.MyShadeMenuCategoryButton;

final class OtherFilterClickListener implements View.OnClickListener {

    final SlidingProductLayout panel;


    OtherFilterClickListener(SlidingProductLayout panel) {
        this.panel = panel;
    }

    public final void onClick(final View view) {

        for(MyShadeMenuCategoryButton b : panel.categoryButtons) {

            b.setSelectedState(false);
        }

        ((MyShadeMenuCategoryButton)view).setSelectedState(true);

        if (panel.consultationListener != null) {
            panel.consultationListener.onFilterSelected(false);
        }

        panel.expertPicksSelected = false;
    }
}
