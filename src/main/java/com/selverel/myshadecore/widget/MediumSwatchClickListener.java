/*
 * Reports the medium size to the swatch size menu's option listener on a tap; with no listener
 * set, the tap does nothing.
 */
package com.selverel.myshadecore.widget;

import android.view.View;

final class MediumSwatchClickListener implements android.view.View.OnClickListener {

    final AdjustSwatchSizeMenu menu;

    MediumSwatchClickListener(AdjustSwatchSizeMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        if (menu.optionListener != null) {
            menu.optionListener.onOptionSelected(AdjustSwatchSizeMenu.SwatchSize.SIZE_MEDIUM);
        }
    }
}
