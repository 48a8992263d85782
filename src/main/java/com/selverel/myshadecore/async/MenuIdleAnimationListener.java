/*
 * Animation listener that keeps a menu reference and only defers to the adapter on end, leaving
 * every view unchanged.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MenuIdleAnimationListener extends AnimatorListenerAdapter {

    final BottomMenu menu;

    MenuIdleAnimationListener(BottomMenu menu) {
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
