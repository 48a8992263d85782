/*
 * Passes the layout's first link string to the delegate when the first choice is tapped. With no
 * delegate set, the tap is ignored.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

final class FirstLinkClickListener implements View.OnClickListener {

    final BuyGatewayLayout layout;

    FirstLinkClickListener(BuyGatewayLayout layout) {
        this.layout = layout;
    }

    public final void onClick(View view) {
        if (layout.delegate != null) {
            layout.delegate.onLinkSelected(layout.firstLink);
        }
    }
}
