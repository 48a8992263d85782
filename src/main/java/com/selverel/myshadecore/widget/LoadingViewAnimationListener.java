package com.selverel.myshadecore.widget;

import android.view.View;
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
     * INVISIBLE keeps the view's layout space. Clearing the text stops the old
     * message from showing on the next display.
     */
    public final void onAnimationEnd(Animation animation) {
        this.loadingView.setVisibility(View.INVISIBLE);
        this.loadingView.loadingText.setText("");
    }
}
