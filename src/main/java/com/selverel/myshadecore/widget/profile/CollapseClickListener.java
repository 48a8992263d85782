package com.selverel.myshadecore.widget.profile;

import android.view.View;

/**
 * Handles the click event from the ConsultationQuestionView's heading.
 * When clicked, it collapses its parent ConsultationQuestionView.
 *
 */
final class CollapseClickListener implements View.OnClickListener {

        final ConsultationQuestionView optionView;

        /**
         * Instantiates a new CollapseClickListener.
         *
         * @param optionView This expanded ConsultationQuestionView.
         */
        CollapseClickListener(ConsultationQuestionView optionView) {
            this.optionView = optionView;
        }

        public final void onClick(View v) {
            // Collapses only this view. Neither the panel listener nor the other question views
            // are notified.
            optionView.collapse();
        }
    }
