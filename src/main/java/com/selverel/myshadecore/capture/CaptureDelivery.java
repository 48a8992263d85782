/*
 * Runnable that passes a captured bitmap to its owning filter's listener, posted so the callback
 * runs on the main thread.
 */
package com.selverel.myshadecore.capture;

import android.graphics.Bitmap;

final class CaptureDelivery implements Runnable{
    final CaptureFilter owner;
    final Bitmap bitmap;

    CaptureDelivery(final CaptureFilter owner, final Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        owner.listener.onCaptured(bitmap);
    }
}
