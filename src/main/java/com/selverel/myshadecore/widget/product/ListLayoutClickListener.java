/*
 * Switches the panel's product list back to a single vertical column when the list toggle is
 * clicked, after logging the event to analytics. It flips both toggle buttons so only the list one
 * is set. It marks the adapter's layout type as LINEAR before installing a fresh non-reversed
 * LinearLayoutManager, because replacing the manager lays out the items again.
 */
package com.selverel.myshadecore.widget.product;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.selverel.myshadecore.adapter.ProductAdapter;
import com.selverel.myshadecore.helper.AnalyticsTracker;

final class ListLayoutClickListener implements View.OnClickListener {

    final SlidingProductLayout panel;


    ListLayoutClickListener(SlidingProductLayout panel) {
        this.panel = panel;
    }

    public final void onClick(final View view) {

        AnalyticsTracker.trackProductsGridView("List View Button", "List View");

        panel.listLayoutButton.setButtonDrawableSet(true);
        panel.gridLayoutButton.setButtonDrawableSet(false);

        LinearLayoutManager lTestLinearLayoutManager = new LinearLayoutManager(panel.getContext(), LinearLayoutManager.VERTICAL, false);

        panel.adapter.layoutType = ProductAdapter.LayoutType.LINEAR;

        panel.productRecyclerView.setLayoutManager(lTestLinearLayoutManager);



    }
}
