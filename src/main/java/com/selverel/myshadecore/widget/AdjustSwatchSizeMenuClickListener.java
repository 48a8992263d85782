package com.selverel.myshadecore.widget;

import android.view.View;

final class AdjustSwatchSizeMenuClickListener implements android.view.View.OnClickListener {

    final AdjustSwatchSizeMenu menu;

    AdjustSwatchSizeMenuClickListener(AdjustSwatchSizeMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing without a listener; any click always reports SIZE_SMALL.
        if (menu.optionListener != null) {
            menu.optionListener.onSwatchSizeSelected(AdjustSwatchSizeMenu.SwatchSize.SIZE_SMALL);
        }
    }
}
