package com.selverel.myshadecore.widget;

import android.view.View;

final class AdjustSwatchSizeMenuClickListener implements android.view.View.OnClickListener {

    final AdjustSwatchSizeMenu menu;

    AdjustSwatchSizeMenuClickListener(AdjustSwatchSizeMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing without a listener; the large swatch button reports SIZE_LARGE.
        if (menu.optionListener != null) {
            menu.optionListener.onOptionSelected(AdjustSwatchSizeMenu.SwatchSize.SIZE_LARGE);
        }
    }
}
