/*
 * Finishes a hair-detection run: it notifies the layout's optional listener, then loads the photo
 * it holds and the new mask into adjustView, using defaultMode as the mask color. It then moves
 * the layout to ADJUST_NEW_PHOTO.
 */
package com.selverel.myshadecore.layout;

import android.graphics.Bitmap;

import com.selverel.libs.hairdetector.HairMaskTask;

final class HairDetectorCallback implements HairMaskTask.HairDetectionListener {
    final VirtualMakeoverLayout layout;
    final Bitmap bitmap;
    HairDetectorCallback(VirtualMakeoverLayout aLayout, Bitmap aBitmap) {
        layout = aLayout;
        bitmap = aBitmap;
    }

    @Override
    public final void onDetectionFinished(HairMaskTask task, Bitmap mask) {
        if(layout.hairDetectionListener != null) {
            layout.hairDetectionListener.onHairDetectionFinished();
        }

        // Update view with newly finished image
        layout.adjustView.setImages(bitmap, mask, layout.defaultMode);

        // determines new state based on previous state
        if (layout.curState == VirtualMakeoverLayout.MakeoverState.ADJUST_NEW_PHOTO) {
            // When the layout is already in that state, prevState is passed on instead of
            // curState.
            layout.transitionTo(VirtualMakeoverLayout.MakeoverState.ADJUST_NEW_PHOTO, layout.prevState);
        } else {
            layout.transitionTo(VirtualMakeoverLayout.MakeoverState.ADJUST_NEW_PHOTO, layout.curState);
        }
    }
}
