/*
 * Logs a tap on the consultation prompt and forwards it to the consultation listener;
 * setupWithData attaches this handler only while the user has not completed the consultation.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class GetRecommendationClickListener implements View.OnClickListener {
    final ProductInfoView productInfoView;

    GetRecommendationClickListener(ProductInfoView productInfoView) {
        this.productInfoView = productInfoView;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackProductTryOn("Get Recommendation", "Link", "Get Recommendation");
        productInfoView.consultationListener.onGetRecommendationClicked();
    }
}
