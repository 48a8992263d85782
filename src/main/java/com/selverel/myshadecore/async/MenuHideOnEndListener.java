/*
 * When the animation ends, hides the swatch tab row with View.GONE, so it takes no layout space
 * and gets no touches until shown again.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class MenuHideOnEndListener extends AnimatorListenerAdapter {

    final BottomMenu menu;

    MenuHideOnEndListener(BottomMenu menu) {
        this.menu = menu;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        menu.swatchTabRow.setVisibility(View.GONE);
    }
}
