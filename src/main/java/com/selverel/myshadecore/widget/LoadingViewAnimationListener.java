package com.selverel.myshadecore.widget;

import android.view.animation.Animation;

final class LoadingViewAnimationListener implements Animation.AnimationListener {
    private final LoadingView loadingView;

    LoadingViewAnimationListener(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public final void onAnimationStart(Animation animation) {
        if (this.loadingView.delegate != null) {
            LoadingView.LoadingDelegate delegate = this.loadingView.delegate;
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * 4 is View.INVISIBLE, so the view keeps its layout space. Clearing the text stops the old
     * message from showing on the next display.
     */
    public final void onAnimationEnd(Animation animation) {
        this.loadingView.setVisibility(4);
        this.loadingView.loadingText.setText("");
    }
}
