package com.selverel.myshadecore.adapter;

import android.view.View;

/*
     * Listener that handles the click of the profile cell's profile image. 
     */
final class ProfileImageClickListener implements View.OnClickListener
{
    final ProfileListAdapter adapter;

    ProfileImageClickListener(ProfileListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        // Used only in shade mode, where both the image and the try-on button report
        // onProductClicked.
        this.adapter.actionListener.onProductClicked((Integer) v.getTag());
    }
}
