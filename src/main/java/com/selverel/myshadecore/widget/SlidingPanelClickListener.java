/*
 * Toggles a SlidingUpPanelLayout on click when the panel is enabled and accepts touch: an expanded
 * or anchored panel collapses, and any other state opens the panel.
 */
package com.selverel.myshadecore.widget;

import android.view.View;

final class SlidingPanelClickListener implements android.view.View.OnClickListener {

    final SlidingUpPanelLayout panel;

    SlidingPanelClickListener(SlidingUpPanelLayout panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        if (panel.isEnabled() && panel.isTouchEnabled()) {
            if (panel.slideState == SlidingUpPanelLayout.PanelState.EXPANDED || panel.slideState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (panel.anchorPoint < 1.0F) {
                panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            } else {
                panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }
}
