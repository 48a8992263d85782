/*
 * Passes the layout's fourth link string to the delegate when the fourth choice is tapped. With no
 * delegate set, the tap does nothing.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

final class FourthLinkClickListener implements View.OnClickListener {

    final BuyGatewayLayout layout;

    FourthLinkClickListener(BuyGatewayLayout layout) {
        this.layout = layout;
    }

    public final void onClick(View view) {
        if (layout.delegate != null) {
            layout.delegate.onLinkSelected(layout.fourthLink);
        }
    }
}
