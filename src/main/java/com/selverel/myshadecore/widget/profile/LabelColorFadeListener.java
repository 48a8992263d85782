/*
 * Copies each interpolated ARGB value from the text-color animator onto the option's label while
 * it fades back toward the unselected color.
 */
package com.selverel.myshadecore.widget.profile;

import android.animation.ValueAnimator;

final class LabelColorFadeListener implements ValueAnimator.AnimatorUpdateListener {
    final ConsultationOptionView view;

    LabelColorFadeListener(ConsultationOptionView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator va) {
        this.view.label.setTextColor((Integer) va.getAnimatedValue());
    }
}
