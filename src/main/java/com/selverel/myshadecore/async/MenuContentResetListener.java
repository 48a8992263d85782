/*
 * Animator callback that, when an animation ends or is cancelled, resets the menu's content frame
 * to zero Y translation.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MenuContentResetListener extends AnimatorListenerAdapter {

    final BottomMenu menu;

    MenuContentResetListener(BottomMenu menu) {
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        menu.contentFrame.setTranslationY(0);
    }
}
