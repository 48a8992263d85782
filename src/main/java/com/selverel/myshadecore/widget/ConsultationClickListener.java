package com.selverel.myshadecore.widget;

import android.view.View;

/**
 * Consultation in the adjust screen: the hosting activity, when it takes consultation requests,
 * opens the consultation.
 */
final class ConsultationClickListener implements View.OnClickListener {
    private final AdjustView adjustView;

    ConsultationClickListener(AdjustView adjustView) {
        this.adjustView = adjustView;
    }

    @Override
    public final void onClick(View view) {
        if (adjustView.getContext() instanceof AdjustView.ConsultationListener) {
            ((AdjustView.ConsultationListener) adjustView.getContext()).onConsultationRequested();
        }
    }
}
