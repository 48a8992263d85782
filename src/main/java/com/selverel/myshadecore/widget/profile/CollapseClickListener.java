package com.selverel.myshadecore.widget.profile;

import android.view.View;

/**
 * Handles the click event from the ConsultationOptionView2's heading.
 * When clicked, it collapses its parent ConsultationOptionView2.
 *
 */
final class CollapseClickListener implements View.OnClickListener {

        final ConsultationOptionView2 optionView;

        /**
         * Instantiates a new CollapseClickListener.
         *
         * @param optionView This expanded ConsultationOptionView2.
         */
        CollapseClickListener(ConsultationOptionView2 optionView) {
            this.optionView = optionView;
        }

        public final void onClick(View v) {
            // Collapses only this view. Neither the panel listener nor the other question views
            // are notified.
            optionView.collapse();
        }
    }
