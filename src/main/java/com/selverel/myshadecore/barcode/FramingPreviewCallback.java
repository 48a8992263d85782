package com.selverel.myshadecore.barcode;

/**
 * Keeps the framing view in step with the preview. Only a() does anything.
 */
final class FramingPreviewCallback implements com.journeyapps.barcodescanner.d.a_2
{
    final MyShadeBarcodeFraming framing;
    FramingPreviewCallback(MyShadeBarcodeFraming framing) {
        this.framing = framing;
    }
    /**
     * Re-reads the rects, then forces a redraw.
     */
    @Override public final void a() {
        // update framing rects
        framing.updateRects();
        framing.invalidate();
    }
    @Override public final void b() {
    }
    @Override public final void c() {
    }
    @Override public final void a(Exception error) {
    }
}
