/*
 * Handles a tap on a cell's brand text. It looks up the profile at the tagged position, logs an
 * analytics event with that product's master data, then forwards the position to onProductClicked.
 */
package com.selverel.myshadecore.adapter;

import android.view.View;

import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.helper.AnalyticsTracker;

/*
     * Listener that handles the click of the brand/shade text.
     */
final class ProductNameClickListener implements View.OnClickListener
{
    final ProfileListAdapter adapter;
    final ProfileListAdapter.ProfileViewHolder viewHolder;

    ProductNameClickListener(ProfileListAdapter.ProfileViewHolder viewHolder, ProfileListAdapter adapter)
    {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        int pos = (Integer) v.getTag();
        // The list is read at click time, so the tag must still index a valid entry in
        // adapter.profiles, or get throws.
        final ProfileSaveData profile = this.adapter.profiles.get(pos);
        AnalyticsTracker.trackProfileProduct("Product Name / Shade Name Link", "Saved Look", profile.data.masterData);
        this.adapter.actionListener.onProductClicked((Integer) v.getTag());
    }
}
