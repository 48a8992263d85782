/*
 * Click handler that logs a share-open analytics event and then forwards the share request to the
 * layout's VirtualMakeoverListener, which must already be set.
 */
package com.selverel.myshadecore.layout;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

public final class ShareClickListener implements View.OnClickListener
{
    final VirtualMakeoverLayout layout;

    public ShareClickListener(VirtualMakeoverLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackTryOn("Share Shade Open", "Share Open");
        layout.virtualMakeoverListener.onShareRequested();
    }
}
