/*
 * Switches the panel's product list to a two-column grid when the grid toggle is clicked, after
 * logging the event to analytics. It flips both toggle buttons so only the grid one is set. It
 * marks the adapter's layout type as GRID before installing a new GridLayoutManager, because
 * replacing the manager lays out the items again.
 */
package com.selverel.myshadecore.widget.product;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.selverel.myshadecore.adapter.ProductAdapter;
import com.selverel.myshadecore.helper.AnalyticsTracker;

final class GridLayoutClickListener implements View.OnClickListener {

    final SlidingProductLayout panel;


    GridLayoutClickListener(SlidingProductLayout panel) {
        this.panel = panel;
    }

    public final void onClick(final View view) {

        AnalyticsTracker.trackProductsGridView("Grid View Button", "Grid View");

        panel.listLayoutButton.setButtonDrawableSet(false);
        panel.gridLayoutButton.setButtonDrawableSet(true);

        GridLayoutManager lTestLinearLayoutManager = new GridLayoutManager(panel.getContext(), 2);


        panel.adapter.layoutType = ProductAdapter.LayoutType.GRID;

        panel.productRecyclerView.setLayoutManager(lTestLinearLayoutManager);

    }
}
