/*
 * Starts a profile photo change. It tracks the tap, marks the profile image dirty and shows a
 * RequestPhotoDialog whose choices are handled by UpdatePhotoDialogListener.
 */
package com.selverel.myshadecore.widget.profile;

import android.view.View;

import com.selverel.myshadecore.dialog.RequestPhotoDialog;
import com.selverel.myshadecore.helper.AnalyticsTracker;

/**
 * Listener for the updating the profile image.
 *
 */
public final class UpdatePhotoClickListener implements View.OnClickListener
{
    private final ProfileView mProfileView;

    public UpdatePhotoClickListener(ProfileView profileView)
    {
        mProfileView = profileView;
    }

    public final void onClick(View v)
    {
        AnalyticsTracker.trackProfile("Update Photo", "Button", "Update Profile Photo");

        // The flag is set before the dialog opens. Cancelling clears it again, while a gallery or
        // camera choice leaves it set.
        mProfileView.profileImageDirty = true;

        RequestPhotoDialog photoDialog = new RequestPhotoDialog(mProfileView.getContext());
        photoDialog.listener = new UpdatePhotoDialogListener(mProfileView);
        photoDialog.show();
    }
}
