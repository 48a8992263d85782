/*
 * When an animation ends, including after a cancel, resets the menu's category row to zero
 * vertical translation, undoing the animated offset.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MenuHeaderResetListener extends AnimatorListenerAdapter {

    final BottomMenu menu;

    MenuHeaderResetListener(BottomMenu menu) {
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        menu.categoryRow.setTranslationY(0);
    }
}
