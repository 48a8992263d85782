/*
 * Logs a tap on the not-recommended text and forwards it to the view's listener; setupWithData
 * attaches this handler only after a completed consultation whose recommendations exclude the
 * shown product.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class NotRecommendedClickListener implements View.OnClickListener {
    final ProductInfoView productInfoView;

    NotRecommendedClickListener(ProductInfoView productInfoView) {
        this.productInfoView = productInfoView;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackProductTryOn("Not Recommended", "Link", "Not Recommended");
        productInfoView.listener.onNotRecommendedClicked();
    }
}
