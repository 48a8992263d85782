/*
 * Records a tapped answer in a consultation question. The tapped option is animated to selected
 * and its siblings to unselected. The answer enum from its tag is stored on the shared
 * ConsultationUserData and saved, and only then is the question's listener told. A henna answer to
 * the last-shade question also fires onHennaSelected, before onOptionSelected.
 */
package com.selverel.myshadecore.widget.profile;

import android.view.View;

import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.data.ConsultationUserData;

/**
 * Handles the click event from a ConsultationOptionView.
 * When a user selects an option in a ConsultationQuestionView's expanded form,
 * the user's answer is saved and the ConsultationQuestionView's listener is notified.
 *
 */
final class ConsultationOptionClickListener implements View.OnClickListener {

        final ConsultationQuestionView optionView;

        /**
         * Instantiates a new ConsultationOptionClickListener
         *
         * @param optionView The expanded ConsultationQuestionView.
         */
        ConsultationOptionClickListener(ConsultationQuestionView optionView) {
            this.optionView = optionView;
        }

        public final void onClick(View v) {
            ConsultationOptionView option = (ConsultationOptionView) v;

            // Every option of the question is visited, so the tapped one ends selected and all
            // others unselected, even when it was already selected.
            for (ConsultationOptionView o : optionView.options) {
                if (o == option) {
                    option.setSelectedAnimated(true);
                } else {
                    o.setSelectedAnimated(false);
                }
            }

            // Saving happens before the listener call below, so the listener already sees the new
            // answer in ConsultationUserData.
            onSelected(optionView, (Enum) option.getTag());

            optionView.listener.onOptionSelected();
        }

        private void onSelected(ConsultationQuestionView optionView, Enum option) {
            ConsultationUserData data = ConsultationUserData.getUserData();

            // The question view's tag must be a non-null ConsultationQuestion, since a null tag
            // makes the switch throw NullPointerException. A question not listed here stores
            // nothing but still saves.
            ConsultationData.ConsultationQuestion q = (ConsultationData.ConsultationQuestion) optionView.getTag();
            switch (q) {
                case COLOR_PRIORITY:
                    data.q1Answer = (ConsultationData.ConsultationAnswer) option;
                    break;
                case LAST_SHADE_USED:
                    data.q2Answer = (ConsultationData.ConsultationAnswer) option;
                    break;
                case ORIGINAL_HAIR_COLOR:
                    data.q2bAnswer = (ConsultationData.ConsultationAnswer) option;
                    break;
                case GRAY_ROOTS:
                    data.q3Answer = (ConsultationData.ConsultationAnswer) option;
                    break;
            }

            data.save();

            // Henna is checked on the saved data and only after a LAST_SHADE_USED answer, so
            // answering another question never opens the henna dialog.
            if (q == ConsultationData.ConsultationQuestion.LAST_SHADE_USED
                    && data.isHenna()) {
                optionView.listener.onHennaSelected();
            }
        }
    }
