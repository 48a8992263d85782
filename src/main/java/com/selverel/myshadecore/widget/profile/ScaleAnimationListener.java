/*
 * Listener attached to the option background's scale animations; on end it defers to
 * AnimatorListenerAdapter's default handling and holds the option view.
 */
package com.selverel.myshadecore.widget.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ScaleAnimationListener extends AnimatorListenerAdapter {
    final ConsultationOptionView view;

    ScaleAnimationListener(ConsultationOptionView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
