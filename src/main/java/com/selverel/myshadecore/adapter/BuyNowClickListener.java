/*
 * Handles a tap on a cell's buy button. It logs an analytics event and reports the tagged cell
 * position to onBuyClicked on the adapter's action listener.
 */
package com.selverel.myshadecore.adapter;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

/*
     * Listener that handles the click of the buy now button.
     */
final class BuyNowClickListener implements View.OnClickListener
{
    final ProfileListAdapter adapter;
    final ProfileListAdapter.ProfileViewHolder viewHolder;

    BuyNowClickListener(ProfileListAdapter.ProfileViewHolder viewHolder, ProfileListAdapter adapter)
    {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        AnalyticsTracker.trackProfile("Buy Now Button", " Button", "Buy Now");
        // The position comes from the clicked view's tag, which is rewritten on each bind, so a
        // recycled holder reports what it currently shows.
        this.adapter.actionListener.onBuyClicked((Integer) v.getTag());
    }
}
