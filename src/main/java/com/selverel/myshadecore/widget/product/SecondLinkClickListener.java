/*
 * Passes the layout's second link string to the delegate when the second choice is tapped. With no
 * delegate set, the tap is ignored.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

final class SecondLinkClickListener implements View.OnClickListener {

    final BuyGatewayLayout layout;

    SecondLinkClickListener(BuyGatewayLayout layout) {
        this.layout = layout;
    }

    public final void onClick(View view) {
        if (layout.delegate != null) {
            layout.delegate.onLinkSelected(layout.secondLink);
        }
    }
}
