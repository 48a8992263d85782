/*
 * Animator end listener that holds a BottomMenu reference but takes no action of its own when the
 * animation ends.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class EmptyAnimatorListener extends AnimatorListenerAdapter {

  final BottomMenu view;

  EmptyAnimatorListener(BottomMenu view) {
    this.view = view;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
  }
}
