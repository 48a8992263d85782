/*
 * Logs a barcode-scan cancel event, then calls the overlay's event listener, which
 * setEventListener must have set before the close button is clicked.
 */
package com.selverel.myshadecore.barcode;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class CancelClickListener implements View.OnClickListener
{
    final MyShadeBarcodeUIOverlay overlay;
    CancelClickListener(MyShadeBarcodeUIOverlay overlay)
    {
        this.overlay = overlay;
    }
    @Override public final void onClick(View view)
    {
        AnalyticsTracker.trackBarcodeScan("Cancel/Close Scan", "Button", "Cancel");
        overlay.eventListener.onCloseRequested();
    }
}
