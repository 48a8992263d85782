package com.selverel.myshadecore.widget;

import android.view.View;

/**
 * The erase menu's main button: erase mode, the erase menu opens or closes, the brush menu closes.
 */
final class EraseMenuClickListener implements View.OnClickListener {
    private final AdjustView adjustView;

    EraseMenuClickListener(AdjustView adjustView) {
        this.adjustView = adjustView;
    }

    @Override
    public final void onClick(View view) {
        adjustView.setDrawMode(AdjustView.DrawMode.ERASE);
        adjustView.eraseMenu.setMenuButtonShouldUseSelectedSet(true);
        adjustView.brushMenu.setMenuButtonShouldUseSelectedSet(false);
        adjustView.brushMenu.setExpanded(false);
        adjustView.eraseMenu.setExpanded(!adjustView.eraseMenu.expanded);
    }
}
