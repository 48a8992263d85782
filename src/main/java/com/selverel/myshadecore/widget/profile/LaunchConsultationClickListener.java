package com.selverel.myshadecore.widget.profile;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

/**
 * Handles the click event from LaunchConsultationButton.
 * Invokes the onConsultationExpanded method on the listener, to handle the consultation logic.
 *
 */
final class LaunchConsultationClickListener implements View.OnClickListener {

        final ConsultationQuestionView optionView;

        /**
         * Instantiates a new LaunchConsultationClickListener
         *
         * @param optionView Expanded ConsultationQuestionView.
         */
        LaunchConsultationClickListener(ConsultationQuestionView optionView) {
            this.optionView = optionView;
        }

        public final void onClick(View v) {
            AnalyticsTracker.trackProfile("Launch Consultation Button", "Button", "Launch Consultation");

            // Analytics is tracked first. The listener must already be set on optionView, or this
            // throws a NullPointerException.
            optionView.listener.onConsultationExpanded(optionView);
        }
    }
