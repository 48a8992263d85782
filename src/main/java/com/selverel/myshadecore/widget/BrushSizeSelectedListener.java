package com.selverel.myshadecore.widget;

/**
 * A size picked in the brush menu: paint mode with that brush size, and the menu closes.
 */
final class BrushSizeSelectedListener implements AdjustSwatchSizeMenu.OnOptionSelectedListener {
    private final AdjustView adjustView;

    BrushSizeSelectedListener(AdjustView adjustView) {
        this.adjustView = adjustView;
    }

    @Override
    public final void onOptionSelected(int option) {
        adjustView.setDrawMode(AdjustView.DrawMode.PAINT);
        adjustView.maskView.setBrushSize(AdjustView.brushSizeFor(option));
        adjustView.brushMenu.setExpanded(false);
    }
}
