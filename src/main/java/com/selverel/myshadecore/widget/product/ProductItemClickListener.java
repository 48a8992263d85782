/*
 * Receives item selections from the panel's product adapter. It looks up the product at the given
 * position, so the position must be a valid index into adapter.products or get throws. It then
 * stores that index as the panel's currentPosition, logs a product-detail view and passes the
 * product to any registered selection listener.
 */
package com.selverel.myshadecore.widget.product;

import com.selverel.myshadecore.adapter.SelectableAdapter;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.helper.AnalyticsTracker;

final class ProductItemClickListener implements SelectableAdapter.OnItemSelectedListener {

    final SlidingProductLayout panel;


    ProductItemClickListener(SlidingProductLayout panel) {
        this.panel = panel;
    }

    @Override
    public final void onItemSelected(int pPosition) {

        ProductMasterData p = panel.adapter.products.get(pPosition);

        panel.currentPosition = pPosition;

        AnalyticsTracker.trackProductDetail(p);

        if (panel.selectionListener != null) {
            panel.selectionListener.onProductSelected(p);
        }

    }
}
