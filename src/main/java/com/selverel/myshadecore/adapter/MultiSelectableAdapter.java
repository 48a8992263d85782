/*
 * Base RecyclerView adapter that keeps a list of selected positions and marks a row's item view as
 * selected when its position is in that list. Subclasses supply item lookup, holder creation and
 * binding. onCreateViewHolder gives each holder's item view a SwatchClickListener, and a click
 * goes through selectPosition to applySelection. Each change of selection notifies both the old
 * and the new positions so those rows rebind. applySelection also reports each newly selected
 * position to the listener.
 */
package com.selverel.myshadecore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that keeps track of the selected positions and reports clicked positions to a listener.
 */
public abstract class MultiSelectableAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH>
{
    public interface SelectionListener
    {
        public void onPositionSelected(int position);
    }
    /**
     * Called by applySelection once for each newly selected position. When it is null, nothing is
     * reported.
     */
    public SelectionListener listener;

    /**
     * setSelectedPositions and applySelection replace this list as a whole and never edit it in
     * place. volatile makes each new list reference visible to other threads.
     */
    volatile List<Integer> selectedPositions = new ArrayList<Integer>();

    abstract protected T getItem(int position);
    abstract public VH createViewHolder(ViewGroup parent);
    abstract public void bindItemView(VH holder, int position);

    @Override public final VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        VH holder = createViewHolder(parent);
        holder.itemView.setOnClickListener(new SwatchClickListener(this, holder));
        return holder;
    }

    @Override public final void onBindViewHolder(VH holder, int position)
    {
        bindItemView(holder, position);
        // The int is boxed here, so contains compares Integer values, not list indices.
        holder.itemView.setSelected(selectedPositions.contains(position));
    }

    public final void clearSelection()
    {
        List<Integer> selection = new ArrayList<Integer>();
        applySelection(selection);
    }

    /**
     * This is single selection, so any earlier selection is dropped. For example, selecting 4
     * while 1 and 2 are selected leaves only [4].
     */
    protected final void selectPosition(Integer position)
    {
        List<Integer> newSelection = new ArrayList<Integer>();
        newSelection.add(position);
        applySelection(newSelection);
    }

    /**
     * Unlike applySelection, this never calls the listener. The caller's list becomes the
     * selection itself, so later edits to that list change the selection.
     */
    public final void setSelectedPositions(List<Integer> newSelectedPositions)
    {
        // get old selection
        List<Integer> oldSelectedPositions = selectedPositions;

        // update positions
        selectedPositions = newSelectedPositions;

        // UI cleanup
        for(int position : oldSelectedPositions) {
            // Old positions are notified first so rows that lost the selection drop their selected
            // state. A position that is in both lists is notified twice.
            notifyItemChanged(position);
        }

        // UI update
        for(int position : selectedPositions) {
            notifyItemChanged(position);
        }
    }

    /**
     * Swaps in the new list, then notifies every old and every new position so rows leaving and
     * entering the selection both rebind. Only new positions reach the listener.
     */
    private void applySelection(List<Integer> newSelection)
    {
        // get old selection
        List<Integer> oldSelectedPositions = selectedPositions;

        // update positions
        selectedPositions = newSelection;

        // UI cleanup
        for(int position : oldSelectedPositions) {
            notifyItemChanged(position);
        }

        // UI update and notify the listener
        for(int position : selectedPositions) {
            notifyItemChanged(position);
            if(listener != null) {
                SelectionListener selectionListener = listener;
                getItem(position);
                selectionListener.onPositionSelected(position);
            }
        }
    }
}
