/*
 * Makes the loading view visible when its fade-in animation starts, so the fade is seen from its
 * first frame; repeat and end do nothing.
 */
package com.selverel.myshadecore.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * The loading view's fade-in: the view shows as the animation starts.
 */
final class LoadingViewFadeInListener implements Animation.AnimationListener {
    private final LoadingView loadingView;

    LoadingViewFadeInListener(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public final void onAnimationStart(Animation animation) {
        // Runs at the start and not at the end, so the view is already visible while its alpha
        // rises.
        this.loadingView.setVisibility(View.VISIBLE);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
    }
}
