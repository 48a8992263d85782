package com.selverel.myshadecore.widget;

/**
 * A size picked in the erase menu: erase mode with that brush size, and the menu closes.
 */
final class EraseSizeSelectedListener implements AdjustSwatchSizeMenu.OnOptionSelectedListener {
    private final AdjustView adjustView;

    EraseSizeSelectedListener(AdjustView adjustView) {
        this.adjustView = adjustView;
    }

    @Override
    public final void onOptionSelected(int option) {
        adjustView.setDrawMode(AdjustView.DrawMode.ERASE);
        adjustView.maskView.setBrushSize(AdjustView.brushSizeFor(option));
        adjustView.eraseMenu.setExpanded(false);
    }
}
