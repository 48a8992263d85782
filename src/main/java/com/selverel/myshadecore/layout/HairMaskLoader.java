/*
 * Starts the camera for the makeover layout through a CameraCapture built on it, using the
 * layout's activity, and stores what startCamera returns in layout.awaitingResult.
 */
package com.selverel.myshadecore.layout;

import com.selverel.libs.ImageCapture;
import com.selverel.myshadecore.helper.CameraCapture;

/**
 * Invokes camera intent
 */
final class HairMaskLoader implements Runnable {
    final VirtualMakeoverLayout layout;
    HairMaskLoader(VirtualMakeoverLayout aLayout) {
        layout = aLayout;
    }
    @Override
    public final void run() {
		// kick off camera intent
		ImageCapture capture = new CameraCapture(layout);
		layout.awaitingResult = capture.startCamera(layout.getActivity());
    }
}
