/*
 * Removes a saved look when its close image is tapped. It reads the position from the tag, drops
 * that profile from the adapter's list and passes its timestamp to the action listener. It then
 * tells RecyclerView about the removal and rebinds a neighbouring cell.
 */
package com.selverel.myshadecore.adapter;

import android.view.View;

import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.helper.AnalyticsTracker;

/*
     * Listener that handles the click of the close/remove button to remove a profile cell from the grid.
     */
final class DeleteLookClickListener implements View.OnClickListener
{
    final ProfileListAdapter adapter;

    DeleteLookClickListener(ProfileListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        AnalyticsTracker.trackProfile("Delete Look Link", "Link", "Delete Look");
        final int itemPosition = (Integer) v.getTag();
        // Fetched before removal so its timeStamp can still be handed to onLookDeleted after the
        // list entry is gone.
        final ProfileSaveData profile = this.adapter.profiles.get(itemPosition);
        this.adapter.profiles.remove(itemPosition);
        this.adapter.actionListener.onLookDeleted(this.adapter, profile.timeStamp);
        this.adapter.notifyItemRemoved(itemPosition);
        // This rebinds the cell that now occupies itemPosition, or the new last cell when the last
        // one was removed, so its tags are rewritten. Example: with 3 looks, deleting position 2
        // leaves size 2, so position 1 is refreshed; deleting position 0 refreshes the new
        // position 0.
        if (itemPosition != 0 && itemPosition == this.adapter.profiles.size())
        {
            this.adapter.notifyItemChanged(itemPosition - 1);
            return;
        }
        this.adapter.notifyItemChanged(itemPosition);
    }
}
