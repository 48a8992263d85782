/*
 * Handles a swatch tap in the bottom menu. It logs the shade to analytics and stores the swatch as
 * the indexer's selection. It then re-marks every adapter position the indexer matches and shows
 * the name in upper case in the title. Finally it reveals the swatch area if hidden and passes the
 * swatch to the menu's listener when one is set.
 */
package com.selverel.myshadecore.async;

import com.selverel.myshadecore.adapter.MultiSelectableAdapter;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.helper.AnalyticsTracker;

import java.util.List;

public final class SwatchPickHandler implements MultiSelectableAdapter.SelectionListener {

    final BottomMenu menu;

    public SwatchPickHandler(BottomMenu menu) {
        this.menu = menu;
    }

    @Override public final void onPositionSelected(int position) {
        ProductSwatchMasterData reference = menu.swatchAdapter.swatches.get(position);

        AnalyticsTracker.trackTryShadeApplied(reference.swatchData);

        menu.shadeIndexer.selectedSwatch = reference;

        menu.shadeIndexer.selectedSwatch = reference;
        // Selection is rebuilt from the indexer rather than from the tapped position alone, so
        // every position matching the selected swatch gets marked.
        List<Integer> result = menu.shadeIndexer.findSelectedPositions(menu.swatchAdapter.swatches);
        menu.swatchAdapter.clearSelection();
        if(result.size() >= 0) {
            menu.swatchAdapter.setSelectedPositions(result);
        }

        // The no-argument toUpperCase uses the device's default locale.
        menu.titleView.setText(reference.swatchData.displayName.toUpperCase());

        if (!menu.swatchesShown) {
            menu.setSwatchesShown(true);
        }

        if (menu.listener != null) {
            menu.listener.onProductSelected(reference);
        }
    }
}
