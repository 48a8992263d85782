/*
 * Relays actions from the product detail view back to the sliding panel. One action returns to the
 * product list, two forward product names to the panel's host listener, and a swipe steps through
 * the list's products.
 */
package com.selverel.myshadecore.async;

import android.view.View;

import com.selverel.myshadecore.widget.product.ProductInfoView;

final class ProductDetailHandler implements ProductInfoView.ProductInfoListener {

    final SlidingPanelController panel;

    ProductDetailHandler(SlidingPanelController panel) {
        this.panel = panel;
    }

    @Override public final void onNotRecommendedClicked() {
        panel.productListView.refreshConsultationState();
        panel.productDetailView.setVisibility(View.GONE);
        panel.productListView.setVisibility(View.VISIBLE);
    }

    @Override public final void onBuyNowClicked(String productName) {
        panel.listener.onSearchQueryChanged(productName);
    }

    @Override public final void onUpkeepLinkClicked(String productName) {
        panel.listener.onProductNameRequested(productName);
    }

    @Override public final void onSwipe(int positionChange) {
        // Swipes move only within bounds. From position 0, a change of -1 gives -1 and is ignored.
        // With 5 products at position 4, a change of +1 gives 5 and is ignored. Otherwise the list
        // position is advanced and that product's detail is shown.
        int newPosition = panel.productListView.getmCurrentPosition() + positionChange;
        if(newPosition >= 0 && newPosition < panel.productListView.getAdapterLength()) {
            panel.productListView.currentPosition += positionChange;
            panel.showProductDetail(panel.productListView.adapter.products.get(panel.productListView.currentPosition));
        }
    }

}
