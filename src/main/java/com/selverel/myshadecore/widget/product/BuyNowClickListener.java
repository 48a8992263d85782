/*
 * Click handler for the panel's buy button: logs the tap, then passes the shown product's gtin to
 * the view's listener, so setupWithData and setListener must have run first.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class BuyNowClickListener implements View.OnClickListener {
    final ProductInfoView productInfoView;

    BuyNowClickListener(ProductInfoView productInfoView) {
        this.productInfoView = productInfoView;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackProductTryOn("Buy Now Button", "Button", "Buy Now");
        productInfoView.listener.onBuyNowClicked(productInfoView.productData.gtin);
    }
}
