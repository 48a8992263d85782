package com.selverel.myshadecore.widget;

import android.view.View;

/**
 * The brush menu's main button: paint mode, the brush menu opens or closes, the erase menu closes.
 */
final class BrushMenuClickListener implements View.OnClickListener {
    private final AdjustView adjustView;

    BrushMenuClickListener(AdjustView adjustView) {
        this.adjustView = adjustView;
    }

    @Override
    public final void onClick(View view) {
        adjustView.setDrawMode(AdjustView.DrawMode.PAINT);
        adjustView.brushMenu.setMenuButtonShouldUseSelectedSet(true);
        adjustView.eraseMenu.setMenuButtonShouldUseSelectedSet(false);
        adjustView.eraseMenu.setExpanded(false);
        adjustView.brushMenu.setExpanded(!adjustView.brushMenu.expanded);
    }
}
