/*
 * Turns each decoded barcode into a product dialog on the scanner. The scanned text is first
 * looked up as one of the app's own products, then as a competitor product whose mapped product is
 * looked up in turn. Each outcome fills the scanner's productData dialog with a description,
 * button text and a click listener that closes the dialog. It also records analytics, notifies the
 * scanner's listener through onProductScanned and shows the dialog. Any running loadTask is
 * cancelled and the dialog reset before the lookup, and scanning stops after it, so one barcode
 * yields one dialog.
 */
package com.selverel.myshadecore.barcode;

import android.text.SpannableString;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.data.ProductCompetitorData;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.utils.DeviceInfo;

import java.util.List;

final class BarcodeResultHandler implements BarcodeCallback {
    final MyShadeDecoratedBarcodeScanner scanner;

    BarcodeResultHandler(MyShadeDecoratedBarcodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void barcodeResult(BarcodeResult result) {
        // Results without text are ignored, and scanning keeps running, since stopScanning is only
        // reached inside this branch.
        if (result.getText() != null) {
            String shadeName;
            SpannableString ssb;
            ProductMasterData product;
            MyShadeDecoratedBarcodeScanner myShadeDecoratedBarcodeScanner = this.scanner;
            String GTIN = result.getText();
            DeviceInfo.isSdkAtLeast(11);
            // A task left from an earlier scan is cancelled, interrupting it if it is running, and
            // the reference is cleared before the dialog is rebuilt.
            if (myShadeDecoratedBarcodeScanner.loadTask != null) {
                myShadeDecoratedBarcodeScanner.loadTask.cancel(true);
                myShadeDecoratedBarcodeScanner.loadTask = null;
            }
            // The dialog is cleared and its close button hidden, so every outcome below starts
            // from the same empty state.
            myShadeDecoratedBarcodeScanner.productData.reset();
            myShadeDecoratedBarcodeScanner.productData.closeButton.setVisibility(View.GONE);
            // The own-product lookup tries the short-GTIN match first and falls back to the full
            // master store only when that returns null.
            ProductMasterData product2 = ProductLookup.findMasterByShortGtin(GTIN);
            if (product2 == null) {
                product2 = ProductLookup.masterStore.findByGtin(GTIN);
            }
            if (product2 != null) {
                // The label is brand, optional shade number and shade name. For example, brand
                // "B", shadeNumber "12" and shadeName "Rose" give "B 12 Rose", while an empty
                // shadeNumber gives "B Rose" with no double space.
                shadeName = (product2.brand + " " + (product2.shadeNumber.isEmpty() ? "" : product2.shadeNumber + " ")) + product2.shadeName;
                // The label follows the own-product prompt inside newlines, and highlightSubstring
                // marks the label's span within that full string.
                String displayString = (("\n" + myShadeDecoratedBarcodeScanner.getContext().getString(R.string.barcode_scanning_dialog_own_product) + " ") + shadeName) + "\n";
                ssb = new SpannableString(displayString);
                MyShadeDecoratedBarcodeScanner.highlightSubstring(displayString, shadeName, ssb);
                myShadeDecoratedBarcodeScanner.productData.setDescriptionText(ssb);
                myShadeDecoratedBarcodeScanner.productData.setButtonText(myShadeDecoratedBarcodeScanner.getResources().getString(R.string.barcode_scanning_dialog_try_on));
                myShadeDecoratedBarcodeScanner.productData.setButtonOnClickListener(new TryOnClickListener(myShadeDecoratedBarcodeScanner));
                AnalyticsTracker.trackBarcodeScanShade("Acme Scan", "Acme", product2);
                AnalyticsTracker.logScanOwnProduct(product2.gtin);
                // The false flag marks an own product; the competitor branch passes true.
                myShadeDecoratedBarcodeScanner.listener.onProductScanned(product2, false);
                myShadeDecoratedBarcodeScanner.productData.show();
            } else {
                // Every scan that misses the own-product lookup is logged as a competitor scan
                // before the competitor table is consulted, even if no competitor then matches.
                AnalyticsTracker.logScanCompetitorProduct(GTIN);
                ProductCompetitorData competitor = ProductLookup.repository.findByCompetitorUpc(GTIN);
                if (competitor != null) {
                    AnalyticsTracker.trackBarcodeScan("Competitor Scan", "Competitor", competitor.competitorName);
                    String gtin2 = competitor.primaryGTIN;
                    ConsultationUserData userData = ConsultationUserData.getUserData();
                    // The secondary GTIN replaces the primary only when it is non-empty and the
                    // user finished a consultation that counts as low commitment; otherwise the
                    // primary GTIN is used.
                    if (!competitor.secondaryGTIN.isEmpty() && userData.completed && userData.isLowCommitment()) {
                        gtin2 = competitor.secondaryGTIN;
                    }
                    // The mapped GTIN goes through the same short-GTIN-then-full lookup as an own
                    // product.
                    product = ProductLookup.findMasterByShortGtin(gtin2);
                    if (product == null) {
                        product = ProductLookup.getMasterData(gtin2);
                    }
                    // A competitor whose mapped product is missing shows the no-product text, as
                    // an unknown barcode does, but uses NoProductClickListener and records no
                    // error event.
                    if (product == null) {
                        shadeName = "\n" + myShadeDecoratedBarcodeScanner.getContext().getString(R.string.barcode_scanning_dialog_no_product) + "\n";
                        myShadeDecoratedBarcodeScanner.productData.setDescriptionText(shadeName);
                        myShadeDecoratedBarcodeScanner.productData.setButtonText(myShadeDecoratedBarcodeScanner.getResources().getString(R.string.barcode_scanning_dialog_try_on_shades));
                        myShadeDecoratedBarcodeScanner.productData.setButtonOnClickListener(new NoProductClickListener(myShadeDecoratedBarcodeScanner));
                        myShadeDecoratedBarcodeScanner.productData.show();
                        myShadeDecoratedBarcodeScanner.listener.onProductScanned(null, false);
                    } else {
                        shadeName = (product.brand + " " + (product.shadeNumber.isEmpty() ? "" : product.shadeNumber + " ")) + product.shadeName;
                        String displayString = (("\n" + myShadeDecoratedBarcodeScanner.getContext().getString(R.string.barcode_scanning_dialog_competitor_product) + " ") + shadeName) + "\n";
                        ssb = new SpannableString(displayString);
                        MyShadeDecoratedBarcodeScanner.highlightSubstring(displayString, shadeName, ssb);
                        myShadeDecoratedBarcodeScanner.productData.setDescriptionText(ssb);
                        myShadeDecoratedBarcodeScanner.productData.setButtonText(myShadeDecoratedBarcodeScanner.getResources().getString(R.string.barcode_scanning_dialog_try_on));
                        myShadeDecoratedBarcodeScanner.productData.setButtonOnClickListener(new CompetitorTryOnClickListener(myShadeDecoratedBarcodeScanner));
                        // true tells the listener that this product was reached through a
                        // competitor mapping.
                        myShadeDecoratedBarcodeScanner.listener.onProductScanned(product, true);
                        myShadeDecoratedBarcodeScanner.productData.show();
                    }
                } else {
                    // Unknown barcodes show the no-product text, are tracked as an error and pass
                    // null to the listener.
                    shadeName = "\n" + myShadeDecoratedBarcodeScanner.getContext().getString(R.string.barcode_scanning_dialog_no_product) + "\n";
                    myShadeDecoratedBarcodeScanner.productData.setDescriptionText(shadeName);
                    myShadeDecoratedBarcodeScanner.productData.setButtonText(myShadeDecoratedBarcodeScanner.getResources().getString(R.string.barcode_scanning_dialog_try_on_shades));
                    myShadeDecoratedBarcodeScanner.productData.setButtonOnClickListener(new TryOnShadesClickListener(myShadeDecoratedBarcodeScanner));
                    AnalyticsTracker.trackBarcodeScan("Competitor Scan", "Error", "Competitor Scan");
                    myShadeDecoratedBarcodeScanner.listener.onProductScanned(null, false);
                    myShadeDecoratedBarcodeScanner.productData.show();
                }
            }
            // Scanning stops after every branch above, so one barcode produces one dialog.
            this.scanner.stopScanning();
        }
    }

    /**
     * Candidate points are not used; only complete results are handled.
     */
    @Override
    public final void possibleResultPoints(List<ResultPoint> list) {
    }
}
