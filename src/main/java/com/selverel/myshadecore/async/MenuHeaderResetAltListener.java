/*
 * When an animation ends, including after a cancel, resets the menu's category row to zero Y
 * translation, as MenuHeaderResetListener does.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MenuHeaderResetAltListener extends AnimatorListenerAdapter {

    final BottomMenu menu;

    MenuHeaderResetAltListener(BottomMenu menu) {
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        menu.categoryRow.setTranslationY(0);
    }
}
