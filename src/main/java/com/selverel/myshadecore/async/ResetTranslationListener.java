/*
 * When the attached animation ends, moves the BottomMenu's content frame back to zero vertical
 * translation, its untranslated position.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ResetTranslationListener extends AnimatorListenerAdapter {

  final BottomMenu view;

  ResetTranslationListener(BottomMenu view) {
    this.view = view;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    this.view.contentFrame.setTranslationY(0);
  }
}
