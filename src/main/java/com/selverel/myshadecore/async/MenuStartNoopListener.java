/*
 * Keeps a menu reference and overrides only onAnimationEnd, which just calls the adapter's
 * default, so it alters no state.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MenuStartNoopListener extends AnimatorListenerAdapter {

    final BottomMenu menu;

    MenuStartNoopListener(BottomMenu menu) {
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
