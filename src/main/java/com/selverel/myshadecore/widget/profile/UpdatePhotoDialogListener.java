/*
 * Receives the choice made in the photo dialog opened by UpdatePhotoClickListener. It updates the
 * ProfileView's flags, and for a photo source it passes the choice on to the profile listener.
 */
package com.selverel.myshadecore.widget.profile;

import com.selverel.myshadecore.dialog.RequestPhotoDialog;

/**
 * Handles when a user picks a new photo for their profile
 *
 */
final class UpdatePhotoDialogListener implements RequestPhotoDialog.RequestPhotoListener
{
    final ProfileView profileView;

    UpdatePhotoDialogListener(ProfileView profileView)
    {
        this.profileView = profileView;
    }

    public final void onGalleryChosen()
    {
        // Gallery and camera each mark the ProfileView initialized and call onProductRemoved with
        // their own fixed string.
        profileView.initialized = true;
        profileView.profileListener.onProductRemoved("JAsgucLqw");
    }

    public final void onCameraChosen()
    {
        profileView.initialized = true;
        profileView.profileListener.onProductRemoved("sddfadvsdfsadzx");
    }

    public final void onCancelChosen()
    {
        profileView.profileImageDirty = false;
    }
}
