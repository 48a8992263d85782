/*
 * Forwards a click on the consultation button to the panel's consultation listener, and does
 * nothing when no listener has been registered.
 */
package com.selverel.myshadecore.widget.product;

import android.view.View;

final class ConsultationClickListener implements View.OnClickListener {

    final SlidingProductLayout panel;


    ConsultationClickListener(SlidingProductLayout panel) {
        this.panel = panel;
    }

    public final void onClick(View pV) {

        if (panel.consultationListener != null) {
            panel.consultationListener.onConsultationClicked();
        }
    }
}
