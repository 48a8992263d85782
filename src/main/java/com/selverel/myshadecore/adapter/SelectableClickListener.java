/*
 * Forwards a tap on a selectable cell to SelectableAdapter.setSelectedPosition, using the holder's
 * current adapter position.
 */
package com.selverel.myshadecore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class SelectableClickListener implements View.OnClickListener
{
    final RecyclerView.ViewHolder holder;
    final SelectableAdapter adapter;

    SelectableClickListener(SelectableAdapter adapter, RecyclerView.ViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v)
    {
        // getAdapterPosition returns -1 (NO_POSITION) while a position is pending or the holder is
        // being removed, so such taps are ignored.
        int pos = holder.getAdapterPosition();
        if (pos >= 0)
        {
            adapter.setSelectedPosition(pos);
        }
    }
}
