package com.selverel.myshadecore.widget.profile;

import android.view.View;

import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.dialog.HennaDialog;

/**
 * Handles the Henna dialog's button: marks the consultation as completed,
 * notifies the profile listener and dismisses the dialog.
 *
 */
final class ConsultationCompleteClickListener implements View.OnClickListener {

        final ProfileView profileView;
        final HennaDialog dialog;

        /**
         * Instantiates a new ConsultationCompleteClickListener.
         *
         * @param profileView The ProfileView.
         * @param dialog      The Henna dialog.
         */
        ConsultationCompleteClickListener(ProfileView profileView, HennaDialog dialog) {
            this.profileView = profileView;
            this.dialog = dialog;
        }

        public final void onClick(View view) {
            ConsultationUserData userData = ConsultationUserData.getUserData();
            // Sets the flag on the shared user data returned by getUserData.
            userData.completed = true;

            profileView.profileListener.onTryOnRequested();

            // This is the same dialog the listener was attached to, so its own button closes it
            // after the try-on screen is requested.
            dialog.dismiss();
        }
    }
