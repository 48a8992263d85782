/*
 * Turns a tile click into selectPosition on the owning adapter, using the holder's position at the
 * moment of the click.
 */
package com.selverel.myshadecore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class SwatchClickListener implements View.OnClickListener
{
    final MultiSelectableAdapter adapter;
    final RecyclerView.ViewHolder holder;
    SwatchClickListener(MultiSelectableAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override public final void onClick(final View view)
    {
        int swatchPosition = holder.getAdapterPosition();
        // A position of -1, which means the holder has no current position, is ignored.
        if(swatchPosition >= 0) {
            adapter.selectPosition(swatchPosition);
        }
    }
}
