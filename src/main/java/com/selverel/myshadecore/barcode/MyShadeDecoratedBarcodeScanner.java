/*
 * Ties a BarcodeView to its framing view and UI overlay and runs a single-decode scan. The public
 * framing, overlay and barcodeView fields must be set before startScanning. startScanning sizes
 * the framing rectangle, asks for one decode through callback, shows the scanning message,
 * schedules a fallback task on the main thread and resumes the camera. stopScanning pauses the
 * camera and cancels that pending task.
 */
package com.selverel.myshadecore.barcode;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.Size;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.dialog.MyShadeGenericDialog;
import com.selverel.myshadecore.helper.FontLoader;

import java.util.concurrent.FutureTask;

public class MyShadeDecoratedBarcodeScanner extends FrameLayout
{
    public interface ScanListener
    {
        void onProductScanned(ProductMasterData productData, boolean isHighResData);
        void onScanCancelled();
        void onScanFailed();
    }
    ScanListener listener;

    public MyShadeBarcodeFraming framing;
    public MyShadeBarcodeUIOverlay overlay;
    public BarcodeView barcodeView;
    public MyShadeGenericDialog productData;
    /**
     * The fallback task scheduled by the last startScanning; set to null by stopScanning.
     */
    FutureTask loadTask;
    public BarcodeCallback callback = new BarcodeResultHandler(this);
    /**
     * Record which framing view, overlay and barcode view were last wired together, so repeated
     * startScanning calls with the same views do not add duplicate state listeners.
     */
    private MyShadeBarcodeFraming syncedFraming;
    private MyShadeBarcodeUIOverlay syncedOverlay;
    private BarcodeView syncedView;

    public void setListener(ScanListener listener)
    {
        this.listener = listener;
    }

    public MyShadeDecoratedBarcodeScanner(Context context)
    {
        super(context);
    }

    public MyShadeDecoratedBarcodeScanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyShadeDecoratedBarcodeScanner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public final void startScanning() {
        int framingSize = (int)getContext().getResources().getDimension(R.dimen.barcode_scanning_framing_size);
        // A square framing rectangle whose side is the dimension's pixel value, truncated.
        barcodeView.setFramingRectSize(new Size(framingSize, framingSize));
        barcodeView.decodeSingle(callback);
        overlay.setMessage(getContext().getString(R.string.barcode_scanning_message));

        // schedule the fallback task
        loadTask = new FutureTask<>(new ScanErrorCallable(this));
        ThreadUtil.postToMainDelayed(loadTask);

        // syncronize views
        if (framing != syncedFraming || barcodeView != syncedView) {
            framing.setCameraPreview(barcodeView);
        }
        if (overlay != syncedOverlay || barcodeView != syncedView) {
            overlay.setCameraPreview(barcodeView);
        }
        syncedFraming = framing;
        syncedOverlay = overlay;
        syncedView = barcodeView;

        // start scanning
        barcodeView.resume();
    }

    public final void stopScanning()
    {
        barcodeView.pause();
        // cancel(true) keeps a task that has not yet run from running, and clearing the field
        // means a later stopScanning skips the cancel.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Bolds the first occurrence of boldPart in text. If boldPart is absent, indexOf gives -1 and setSpan
     * throws.
     */
    static void highlightSubstring(String text, String boldPart, SpannableString spannable) {
        // For text "Scan the code" and boldPart "code", indexOf gives 9, so the span covers 9 to
        // 13 with flags 0.
        int boldStyleStart = text.indexOf(boldPart);
        int boldStyleLength = boldPart.length();
        spannable.setSpan(new StyleSpan(FontLoader.getBoldFont().getStyle()), boldStyleStart, boldStyleStart + boldStyleLength, 0);
    }

}
