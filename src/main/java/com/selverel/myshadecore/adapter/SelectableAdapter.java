package com.selverel.myshadecore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter base that keeps track of a selected position.
 * The view of the selected item is marked as selected.
 *
 * @param <VH> The view holder for each item.
 * @param <T>  The item type.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH>
{
    public interface OnItemSelectedListener
    {
        void onItemSelected(int position);
    }

    /**
     * -1 means nothing is selected, and any negative value is treated the same way.
     */
    volatile int selectedPosition = -1;
    public OnItemSelectedListener selectionListener;

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        VH vh = createItemViewHolder(parent, viewType);
        // Any click listener set on itemView in createItemViewHolder is replaced here.
        vh.itemView.setOnClickListener(new SelectableClickListener(this, vh));
        return vh;
    }

    @Override
    public final void onBindViewHolder(VH vh, int position)
    {
        bindItemViewHolder(vh, position);
        // Set after the subclass bind, so the selection flag overrides anything the subclass set.
        vh.itemView.setSelected(position == selectedPosition);
    }

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(VH vh, int position);

    /**
     * Both the old and the new position go to notifyItemChanged when non-negative. The listener is told only
     * about a non-negative selection, and receives the requested position.
     */
    protected final void setSelectedPosition(int position)
    {
        int previousSelected = selectedPosition;
        selectedPosition = position;
        if(previousSelected >= 0)
        {
            notifyItemChanged(previousSelected);
        }
        if(selectedPosition >= 0)
        {
            notifyItemChanged(selectedPosition);
            if(selectionListener != null)
            {
                OnItemSelectedListener listener = selectionListener;
                getItem(selectedPosition);
                listener.onItemSelected(position);
            }
        }
    }

    protected abstract T getItem(int i);
}
