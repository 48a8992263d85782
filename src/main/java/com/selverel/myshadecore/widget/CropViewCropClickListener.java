/*
 * Click handler for the crop button: it logs the tap to analytics, then, if a crop listener is
 * set, passes it the bitmap from cropImage.getCroppedBitmap(); without a listener no crop is
 * taken, though the tap is still logged.
 */
package com.selverel.myshadecore.widget;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class CropViewCropClickListener implements View.OnClickListener {
    private final CropView cropView;

    CropViewCropClickListener(CropView cropView) {
        this.cropView = cropView;
    }

    public final void onClick(View view) {
        AnalyticsTracker.trackCropNext();
        if (this.cropView.cropListener != null) {
            this.cropView.cropListener.onCropped(this.cropView.cropImage.getCroppedBitmap());
        }
    }
}
