/*
 * Handles a tap on a cell's save/share button by sending the position stored in the button's tag
 * to onShareClicked.
 */
package com.selverel.myshadecore.adapter;

import android.view.View;

/*
     * Listener that handles the click of the save/share button.
     */
final class ShareClickListener implements View.OnClickListener
{
    final ProfileListAdapter adapter;
    final ProfileListAdapter.ProfileViewHolder viewHolder;

    ShareClickListener(ProfileListAdapter.ProfileViewHolder viewHolder, ProfileListAdapter adapter)
    {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        // The tag is set on each looks-mode bind; shades mode hides this button, so taps come only
        // from looks.
        this.adapter.actionListener.onShareClicked((Integer) v.getTag());
    }
}
