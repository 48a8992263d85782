/*
 * Button handler for the unknown-barcode dialog: a click dismisses the scanner's product dialog
 * and then notifies the scanner's listener that scanning was cancelled.
 */
package com.selverel.myshadecore.barcode;

import android.view.View;

final class TryOnShadesClickListener implements View.OnClickListener {
    final MyShadeDecoratedBarcodeScanner scanner;

    TryOnShadesClickListener(MyShadeDecoratedBarcodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onClick(View v) {
        this.scanner.productData.dismiss();
        this.scanner.listener.onScanCancelled();
    }
}
