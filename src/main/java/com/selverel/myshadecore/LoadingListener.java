/*
 * Drives the shared loading overlay from hair-detection events. A count of detections in progress
 * is kept in loadingView.activeLoads, so overlapping starts show the overlay once and it fades
 * only after the matching finishes.
 */
package com.selverel.myshadecore;

import com.selverel.myshadecore.layout.VirtualMakeoverLayout;
import com.selverel.myshadecore.widget.LoadingView;

final class LoadingListener implements VirtualMakeoverLayout.HairDetectionListener {

    final MainActivity owner;

    LoadingListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onHairDetectionStarted() {
        final LoadingView loadingView = owner.loadingView;

        // The message id is recorded even while suppressed; only the visible text update is
        // skipped.
        int messageId = loadingView.messageResId = R.string.loading_hair_detection;
        if (!loadingView.suppressed) {
            loadingView.loadingText.setText(messageId);
        }
        // only the first pending load starts the show animation
        if (!loadingView.suppressed && loadingView.activeLoads == 0) {
            loadingView.startAnimation(loadingView.fadeInAnimation);
            // Resets the loading drawable's tick to 0 along with the fade-in.
            loadingView.loadingImage.drawable.tick = 0;
        }
        loadingView.activeLoads++;
    }

    @Override
    public final void onHairDetectionFinished() {
        final LoadingView loadingView = owner.loadingView;

        loadingView.activeLoads--;
        // Hide only when the last pending detection ends; extra finish calls are clamped back to 0.
        if (loadingView.activeLoads == 0) {
            if (!loadingView.suppressed) {
                loadingView.startAnimation(loadingView.fadeOutAnimation);
            }
        } else if (loadingView.activeLoads < 0) {
            loadingView.activeLoads = 0;
        }
    }
}
