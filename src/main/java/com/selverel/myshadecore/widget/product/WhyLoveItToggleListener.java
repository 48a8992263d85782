/*
 * Shows or hides the why-love-it text container each time its title is tapped.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

final class WhyLoveItToggleListener implements View.OnClickListener {
    final ProductInfoView productInfoView;

    WhyLoveItToggleListener(ProductInfoView productInfoView) {
        this.productInfoView = productInfoView;
    }

    @Override
    public final void onClick(View v) {
        int visibility = productInfoView.whyLoveItContainer.getVisibility();
        // A container that is GONE or INVISIBLE becomes VISIBLE; resetReviews sets it to GONE, so
        // the next tap opens it.
        if (visibility == View.VISIBLE) {
            productInfoView.whyLoveItContainer.setVisibility(View.GONE);
        } else {
            productInfoView.whyLoveItContainer.setVisibility(View.VISIBLE);
        }
    }
}
