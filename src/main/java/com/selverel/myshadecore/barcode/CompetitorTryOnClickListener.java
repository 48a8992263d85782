/*
 * Button handler for the competitor-match dialog: a click dismisses the scanner's product dialog,
 * then reports the scan as cancelled to the scanner's listener.
 */
package com.selverel.myshadecore.barcode;

import android.view.View;

final class CompetitorTryOnClickListener implements View.OnClickListener {
    final MyShadeDecoratedBarcodeScanner scanner;

    CompetitorTryOnClickListener(MyShadeDecoratedBarcodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onClick(View v) {
        this.scanner.productData.dismiss();
        this.scanner.listener.onScanCancelled();
    }
}
