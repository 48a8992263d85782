/*
 * Reports a scan error. call records a "Scan Error" analytics event and sets the scanner overlay's
 * message to the localized scanning-error text, returning null because no result value is needed.
 */
package com.selverel.myshadecore.barcode;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.AnalyticsTracker;

import java.util.concurrent.Callable;

final class ScanErrorCallable implements Callable {
    final MyShadeDecoratedBarcodeScanner scanner;

    ScanErrorCallable(MyShadeDecoratedBarcodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final Object call() throws Exception {
        AnalyticsTracker.trackBarcodeScan("Scan Error", "Error", "Scan Error");
        this.scanner.overlay.setMessage(this.scanner.getContext().getString(R.string.barcode_scanning_error));
        return null;
    }
}
