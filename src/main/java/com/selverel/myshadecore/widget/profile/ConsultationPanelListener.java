/*
 * Coordinates the question views of a ProfileView. Expanding one collapses the rest, and an answer
 * is passed on to the profile listener. A henna answer opens a HennaDialog whose button is wired
 * to ConsultationCompleteClickListener.
 */
package com.selverel.myshadecore.widget.profile;

import android.view.View;

import com.selverel.myshadecore.dialog.HennaDialog;

/**
 * Listens to the consultation question views of a ProfileView.
 *
 */
final class ConsultationPanelListener implements ConsultationQuestionView.ConsultationOptionListener
{

    final ProfileView profileView;

    /**
     * Instantiates a new ConsultationPanelListener
     *
     * @param profileView The ProfileView
     */
    ConsultationPanelListener(ProfileView profileView)
    {
        this.profileView = profileView;
    }

    public final void onConsultationExpanded(ConsultationQuestionView optionView)
    {
        for (ConsultationQuestionView o : profileView.consultationQuestionViews)
        {
            // The others collapse, which also hides their checkmarks. The expanded one only swaps
            // its containers, so its checkmarks stay as they are.
            if (optionView != o)
            {
                o.collapse();
            }
            else
            {
                o.collapsedContainer.setVisibility(View.GONE);
                o.expandedContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void onOptionSelected()
    {
        profileView.profileListener.onConsultationAnswered();
    }

    public final void onHennaSelected()
    {
        HennaDialog dialog = new HennaDialog(profileView.getContext());
        // The click listener is handed this same dialog so its button can dismiss it after the
        // request.
        dialog.setHennaButtonListener(new ConsultationCompleteClickListener(profileView, dialog));
        dialog.show();
    }

}
