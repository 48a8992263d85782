package com.selverel.myshadecore;

import com.selverel.myshadecore.layout.VirtualMakeoverLayout;
import com.selverel.myshadecore.widget.LoadingView;

final class LoadingListener implements VirtualMakeoverLayout.HairDetectionListener {

    final MainActivity owner;

    LoadingListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onHairDetected() {
        final LoadingView loadingView = owner.loadingView;

        // The message is stored even while suppressed, but it is only displayed when not
        // suppressed.
        int messageId = loadingView.messageResId = R.string.loading_hair_detection;
        if (!loadingView.suppressed) {
            loadingView.messageText.setText(messageId);
        }
        // only the first pending load starts the show animation
        if (!loadingView.suppressed && loadingView.loadingCount == 0) {
            loadingView.startAnimation(loadingView.showAnimation);
            loadingView.progressView.renderer.frame = 0;
        }
        // Counts overlapping detections and rises even while suppressed; for example, two calls
        // give 2.
        loadingView.loadingCount++;
    }

    @Override
    public final void onHairDetectionCancelled() {
        final LoadingView loadingView = owner.loadingView;

        loadingView.loadingCount--;
        // Hide only when the last pending detection ends; extra cancels are clamped back to 0.
        if (loadingView.loadingCount == 0) {
            if (!loadingView.suppressed) {
                loadingView.startAnimation(loadingView.hideAnimation);
            }
        } else if (loadingView.loadingCount < 0) {
            loadingView.loadingCount = 0;
        }
    }
}
