/*
 * Click handler that moves the consultation view to the original-hair-color question by calling
 * setupForQuestion. It stores no answer and sends no analytics.
 */
package com.selverel.myshadecore.widget.consultation;

import android.view.View;

import com.selverel.myshadecore.data.ConsultationData;

public final class HairColorClickListener implements View.OnClickListener {

    final ConsultationView consultationView;

    public HairColorClickListener(ConsultationView consultationView) {
        this.consultationView = consultationView;
    }

    public final void onClick(View view) {
        this.consultationView.setupForQuestion(ConsultationData.ConsultationQuestion.ORIGINAL_HAIR_COLOR);
    }
}
