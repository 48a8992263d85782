/*
 * When the preview is sized, moves and resizes the overlay's frame image onto the preview's
 * framing rectangle and shows the frame, message and close button. Other preview events are
 * ignored.
 */
package com.selverel.myshadecore.barcode;

import android.graphics.Rect;
import android.view.View;

final class OverlayPreviewCallback implements com.journeyapps.barcodescanner.CameraPreview.StateListener
{
    final MyShadeBarcodeUIOverlay overlay;
    OverlayPreviewCallback(MyShadeBarcodeUIOverlay overlay) {
        this.overlay = overlay;
    }
    @Override public final void previewStopped() {
    }
    @Override public final void cameraError(Exception error) {
    }
    @Override public final void cameraClosed() {
    }
    @Override public final void previewSized()
    {
        if(overlay.cameraPreview != null) {
            Rect framingRect = overlay.cameraPreview.getFramingRect();// calculate framing and preview framing rect
            Rect previewFramingRect = overlay.cameraPreview.getPreviewFramingRect();
            // The views stay as they are unless both rectangles are available, but the overlay is
            // invalidated in either case.
            if (framingRect != null && previewFramingRect != null) {
                // setX and setY place the frame at the rectangle's left and top within the
                // overlay. The new size in the layout parameters takes effect through
                // requestLayout.
                overlay.frameView.setX(framingRect.left);
                overlay.frameView.setY(framingRect.top);
                overlay.frameView.getLayoutParams().width = framingRect.width();
                overlay.frameView.getLayoutParams().height = framingRect.height();
                overlay.requestLayout();
                overlay.frameView.setVisibility(View.VISIBLE);
                overlay.messageView.setVisibility(View.VISIBLE);
                overlay.closeButton.setVisibility(View.VISIBLE);
            }
        }
        overlay.invalidate();
    }
    @Override public final void previewStarted() {
    }
}
