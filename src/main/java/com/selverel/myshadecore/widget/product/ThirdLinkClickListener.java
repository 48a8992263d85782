/*
 * Passes the layout's third link string to the delegate when the third choice is tapped. With no
 * delegate set, the tap does nothing.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

final class ThirdLinkClickListener implements View.OnClickListener {

    final BuyGatewayLayout layout;

    ThirdLinkClickListener(BuyGatewayLayout layout) {
        this.layout = layout;
    }

    public final void onClick(View view) {
        if (layout.delegate != null) {
            layout.delegate.onLinkSelected(layout.thirdLink);
        }
    }
}
