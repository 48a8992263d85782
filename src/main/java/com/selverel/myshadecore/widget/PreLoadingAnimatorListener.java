/*
 * Animator callback built for one progress step together with its step index. When that step's
 * animation ends and its index has reached the view's maxProgress, it reports completion through
 * the view's listener.
 */
package com.selverel.myshadecore.widget;

import android.animation.Animator;

final class PreLoadingAnimatorListener implements Animator.AnimatorListener {
    private final int index;
    private final MyShadePreLoadingView preLoadingView;

    PreLoadingAnimatorListener(MyShadePreLoadingView preLoadingView, int index) {
        this.preLoadingView = preLoadingView;
        this.index = index;
    }

    public final void onAnimationStart(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        // The check uses >=, so an index past maxProgress also finishes, while earlier steps end
        // silently; the listener is read directly, so it must be non-null when the final step
        // ends.
        if (this.index >= this.preLoadingView.maxProgress) {
            this.preLoadingView.listener.onPreLoadingFinished();
        }
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }
}
