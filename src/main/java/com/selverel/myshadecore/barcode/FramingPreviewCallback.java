package com.selverel.myshadecore.barcode;

/**
 * Keeps the framing view in step with the preview. Only previewSized() does anything.
 */
final class FramingPreviewCallback implements com.journeyapps.barcodescanner.CameraPreview.StateListener
{
    final MyShadeBarcodeFraming framing;
    FramingPreviewCallback(MyShadeBarcodeFraming framing) {
        this.framing = framing;
    }
    /**
     * Re-reads the rects, then forces a redraw.
     */
    @Override public final void previewSized() {
        // update framing rects
        framing.updateRects();
        framing.invalidate();
    }
    @Override public final void previewStarted() {
    }
    @Override public final void previewStopped() {
    }
    @Override public final void cameraError(Exception error) {
    }
    @Override public final void cameraClosed() {
    }
}
