/*
 * Applies each interpolated ARGB value from the text-color animator to the option's label while it
 * fades toward the selected color.
 */
package com.selverel.myshadecore.widget.profile;

import android.animation.ValueAnimator;

final class LabelColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ConsultationOptionView view;

    LabelColorUpdateListener(ConsultationOptionView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator va) {
        this.view.label.setTextColor((Integer) va.getAnimatedValue());
    }
}
