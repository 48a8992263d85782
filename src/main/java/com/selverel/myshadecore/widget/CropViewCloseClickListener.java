/*
 * Click handler for a CropView's close control that calls the view's cropListener.onBack(), and
 * does nothing when no listener is set.
 */
package com.selverel.myshadecore.widget;

import android.view.View;

final class CropViewCloseClickListener implements View.OnClickListener {
    private final CropView cropView;

    CropViewCloseClickListener(CropView cropView) {
        this.cropView = cropView;
    }

    public final void onClick(View view) {
        if (this.cropView.cropListener != null) {
            this.cropView.cropListener.onBack();
        }
    }
}
