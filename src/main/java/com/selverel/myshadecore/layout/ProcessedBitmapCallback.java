/*
 * Receives the filtered capture and stores it in layout.imageData as the processed bitmap. It then
 * passes it to the ShadeCallback with the original bitmap and default mask from imageData, so the
 * callback sees imageData already updated.
 */
package com.selverel.myshadecore.layout;

import android.graphics.Bitmap;

import com.selverel.myshadecore.capture.CaptureFilter;

final class ProcessedBitmapCallback implements CaptureFilter.CaptureListener {
    final VirtualMakeoverLayout layout;
    final VirtualMakeoverLayout.ShadeCallback callback;

    ProcessedBitmapCallback(VirtualMakeoverLayout aLayout, VirtualMakeoverLayout.ShadeCallback cb) {
        layout = aLayout;
        callback = cb;
    }

    @Override
    public final void onCaptured(Bitmap bitmap) {
        layout.imageData.setProcessedBitmap(bitmap);
    	callback.onShadeReady(bitmap, layout.imageData.getBitmap(), layout.imageData.getDefaultMaskBitmap());
    }
}
