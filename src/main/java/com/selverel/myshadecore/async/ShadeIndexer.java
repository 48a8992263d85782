package com.selverel.myshadecore.async;

import com.selverel.myshadecore.data.ProductSwatchMasterData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shade selected in the bottom menu and finds where it sits in a swatch list. A shade
 * can appear twice in the menu, under my shades and under its colour category.
 */
public final class ShadeIndexer {

    public ProductSwatchMasterData selectedSwatch;

    /** The positions in swatches that hold the selected shade. */
    public List<Integer> findSelectedPositions(List<ProductSwatchMasterData> swatches) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < swatches.size(); i++) {
            if (selectedSwatch.equals(swatches.get(i))) {
                positions.add(i);
            }
        }
        return positions;
    }
}
