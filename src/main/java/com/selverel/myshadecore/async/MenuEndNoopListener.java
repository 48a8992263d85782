/*
 * Animation listener that holds the bottom menu but only defers to the adapter on end, so it
 * changes no view state.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MenuEndNoopListener extends AnimatorListenerAdapter {

    final BottomMenu menu;

    MenuEndNoopListener(BottomMenu menu) {
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
