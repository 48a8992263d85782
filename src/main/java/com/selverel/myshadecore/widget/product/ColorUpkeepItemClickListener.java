/*
 * Handles a tap on a color upkeep item by taking the item at the tapped position in the adapter's
 * current colors list and forwarding its link to the view's listener.
 */
package com.selverel.myshadecore.widget.product;

import com.selverel.myshadecore.adapter.SelectableAdapter;
import com.selverel.myshadecore.data.ColorUpkeepData;

final class ColorUpkeepItemClickListener implements SelectableAdapter.OnItemSelectedListener {
    final ProductInfoView productInfoView;

    ColorUpkeepItemClickListener(ProductInfoView productInfoView) {
        this.productInfoView = productInfoView;
    }

    @Override
    public final void onItemSelected(int position) {
        ColorUpkeepData colorUpkeepData = productInfoView.colorUpkeepAdapter.colors.get(position);
        // Items with an empty link do nothing when tapped.
        if (!colorUpkeepData.clickUrl.isEmpty()) {
            productInfoView.listener.onUpkeepLinkClicked(colorUpkeepData.clickUrl);
        }
    }
}
