/*
 * Handles taps that open the layout's photo options. Each click calls
 * AnalyticsTracker.trackTakePhoto before showOptionsDialog, so the event is recorded even if the
 * dialog is then cancelled.
 */
package com.selverel.myshadecore.layout;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

/**
 * Tracks the click and opens the layout's options dialog
 */
public final class MakeoverClickListener implements View.OnClickListener {
    final VirtualMakeoverLayout		layout;

    public MakeoverClickListener(final VirtualMakeoverLayout aLayout) {
    	layout = aLayout;
    }

    @Override
    public final void onClick(final View v) {
        AnalyticsTracker.trackTakePhoto();
        
        layout.showOptionsDialog();
    }
}
