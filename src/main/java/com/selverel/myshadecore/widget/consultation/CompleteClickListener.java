/*
 * Handles the confirm button of the dialog shown for a henna answer. It marks the shared
 * consultation data completed, notifies the view's listener if one is set, then closes that
 * dialog.
 */
package com.selverel.myshadecore.widget.consultation;

import android.view.View;

import com.selverel.myshadecore.data.ConsultationUserData;

final class CompleteClickListener implements View.OnClickListener {

    final ConsultationView consultationView;

    CompleteClickListener(ConsultationView consultationView) {
        this.consultationView = consultationView;
    }

    public final void onClick(View view) {
        ConsultationUserData.getUserData().completed = true;
        if (consultationView.listener != null) {
            consultationView.listener.onConsultationCompleted();
        }
        consultationView.dialog.dismiss();
    }
}
