/*
 * Toggles the sliding panel when its tab is tapped. An anchored or expanded panel collapses, a
 * collapsed one expands, and the tab image changes to match. The first click also records in
 * preferences that the tab was used and removes the blur overlay, which the controller's
 * constructor reads back.
 */
package com.selverel.myshadecore.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.widget.SlidingUpPanelLayout;

final class TabClickListener implements View.OnClickListener {

    final SlidingPanelController panel;

    TabClickListener(SlidingPanelController panel) {
        this.panel = panel;
    }

    @Override public final void onClick(View v) {
        SlidingUpPanelLayout.PanelState currentState = panel.panelLayout.getPanelState();

        // Any other panel state leaves the panel and the image unchanged, but the blur check below
        // still runs.
        if(currentState == SlidingUpPanelLayout.PanelState.ANCHORED || currentState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            panel.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            panel.tabImage.setImageDrawable(ContextCompat.getDrawable(panel.activity, R.drawable.bottom_bar_sliding_panel_tab_closed));
        } else if(currentState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            panel.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            panel.tabImage.setImageDrawable(ContextCompat.getDrawable(panel.activity, R.drawable.bottom_bar_sliding_panel_tab_expanded));
        }

        // Only the first click writes the flag. After that the overlay is GONE and the write is
        // skipped.
        if (panel.blurOverlay.getVisibility() != View.GONE) {
            SharedPreferences prefs =
                    panel.activity.getSharedPreferences(panel.activity.getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(panel.tabClickedKey, true);
            editor.commit();
            panel.blurOverlay.setVisibility(View.GONE);
        }

    }
}
