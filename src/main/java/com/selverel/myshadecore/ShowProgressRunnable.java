/*
 * Makes the barcode scanner view visible and then starts it scanning, in that order.
 */
package com.selverel.myshadecore;

import android.view.View;

final class ShowProgressRunnable implements Runnable {

    final MainActivity owner;

    ShowProgressRunnable(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.barcodeScanner.setVisibility(View.VISIBLE);
        owner.barcodeScanner.startScanning();
    }
}
