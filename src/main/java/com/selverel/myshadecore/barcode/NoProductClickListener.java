/*
 * Button handler for a competitor with no mapped product: a click dismisses the scanner's product
 * dialog and tells the scanner's listener that the scan was cancelled.
 */
package com.selverel.myshadecore.barcode;

import android.view.View;

final class NoProductClickListener implements View.OnClickListener {
    final MyShadeDecoratedBarcodeScanner scanner;

    NoProductClickListener(MyShadeDecoratedBarcodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onClick(View v) {
        this.scanner.productData.dismiss();
        this.scanner.listener.onScanCancelled();
    }
}
