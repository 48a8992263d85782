/*
 * Handles a tap on a product in the sliding product list by filling the panel's detail view from
 * that product's master data, then showing the detail view in place of the list.
 */
package com.selverel.myshadecore.async;

import android.view.View;

import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.widget.product.SlidingProductLayout;

final class ProductPickHandler implements SlidingProductLayout.SlidingProductSelectionListener {

    /**
     * Panel whose detail and list views this handler switches between.
     */
    final SlidingPanelController panel;

    ProductPickHandler(SlidingPanelController panel) {
        this.panel = panel;
    }

    /**
     * Opens the detail view for the tapped product. Unlike showProductDetail, reviews are not
     * reset.
     */
    @Override public final void onProductSelected(ProductMasterData master) {
        panel.productDetailView.setupWithData(master);
        panel.productDetailView.setVisibility(View.VISIBLE);
        panel.productListView.setVisibility(View.GONE);
    }
}
