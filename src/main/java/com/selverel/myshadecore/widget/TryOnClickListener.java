package com.selverel.myshadecore.widget;

import android.view.View;

/**
 * Try-on in the adjust screen: the image and the painted mask go to the adjustment listener.
 */
final class TryOnClickListener implements View.OnClickListener {
    private final AdjustView adjustView;

    TryOnClickListener(AdjustView adjustView) {
        this.adjustView = adjustView;
    }

    @Override
    public final void onClick(View view) {
        if (adjustView.adjustmentListener != null) {
            adjustView.adjustmentListener.onAdjusted(adjustView.imageView.getBitmap(), adjustView.maskView.getMask());
        }
    }
}
