/*
 * Routes the RequestPhotoDialog choice to the layout: gallery calls launchGallery, camera calls
 * launchCamera, and cancel does nothing, so the layout stays as it was.
 */
package com.selverel.myshadecore.layout;

import com.selverel.myshadecore.dialog.RequestPhotoDialog;

/**
 * Listener for the choice between gallery and camera
 */
final class MakeoverMenuListener implements RequestPhotoDialog.RequestPhotoListener {
    final VirtualMakeoverLayout layout;

    MakeoverMenuListener(final VirtualMakeoverLayout aLayout) {
    	layout = aLayout;
    }

    @Override
    public final void onGalleryChosen() {
    	layout.launchGallery();
    }

    @Override
    public final void onCameraChosen() {
    	layout.launchCamera();
    }

    @Override
    public final void onCancelChosen() {
        // do nothing
    }
}
