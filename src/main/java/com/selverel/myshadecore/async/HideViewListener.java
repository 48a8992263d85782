/*
 * Once the attached animation ends, sets the BottomMenu's tab row to GONE, so it no longer takes
 * layout space after hiding.
 */
package com.selverel.myshadecore.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideViewListener extends AnimatorListenerAdapter {

  final BottomMenu view;

  HideViewListener(BottomMenu view) {
    this.view = view;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    view.tabRow.setVisibility(View.GONE);
  }
}
