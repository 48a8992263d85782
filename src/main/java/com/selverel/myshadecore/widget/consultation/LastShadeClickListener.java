/*
 * Click handler that moves the consultation view to the last-shade-used question by calling
 * setupForQuestion. It records no answer and sends no analytics.
 */
package com.selverel.myshadecore.widget.consultation;

import android.view.View;

import com.selverel.myshadecore.data.ConsultationData;

public final class LastShadeClickListener implements View.OnClickListener {

    final ConsultationView consultationView;

    public LastShadeClickListener(ConsultationView consultationView) {
        this.consultationView = consultationView;
    }

    public final void onClick(View view) {
        this.consultationView.setupForQuestion(ConsultationData.ConsultationQuestion.LAST_SHADE_USED);
    }
}
