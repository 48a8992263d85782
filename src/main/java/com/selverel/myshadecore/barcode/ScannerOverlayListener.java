/*
 * Handles the overlay's close request by stopping the scanner first, then telling the scanner's
 * listener that the scan was cancelled.
 */
package com.selverel.myshadecore.barcode;

public final class ScannerOverlayListener implements MyShadeBarcodeUIOverlay.EventListener {
    final MyShadeDecoratedBarcodeScanner scanner;

    public ScannerOverlayListener(MyShadeDecoratedBarcodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onCloseRequested() {
        this.scanner.stopScanning();
        this.scanner.listener.onScanCancelled();
    }
}
