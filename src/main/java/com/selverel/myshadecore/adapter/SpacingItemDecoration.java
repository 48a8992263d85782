/*
 * Adds offsets to each RecyclerView item along the scroll axis: the first item gets edgeSpacing on
 * its leading side, the last item gets it on its trailing side, and every other side on that axis
 * gets innerSpacing. The cross-axis sides get startMargin and endMargin, which both constructors
 * set to 0. orientation starts as HORIZONTAL, and neither constructor changes it.
 */
package com.selverel.myshadecore.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 
 * RecyclerView item decoration that adds margins to each item.
 * 
 * This decoration handles both vertical and horizontal orientations.
 *
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
	int orientation = Orientation.HORIZONTAL;
	
	int edgeSpacing  = 0; // First and last items use this spacing instead of Inner Spacing.
	int innerSpacing = 0;
	int startMargin  = 0;
	int endMargin    = 0;
	
	
	public SpacingItemDecoration(int innerSpacing, int edgeSpacing)
	{
		this.innerSpacing = innerSpacing;
		this.edgeSpacing  = edgeSpacing;
		this.startMargin  = 0;
		this.endMargin    = 0;
	}
	
	public SpacingItemDecoration(int innerSpacing, int edgeSpacing, byte unused)
	{
		this.innerSpacing = innerSpacing;
		this.edgeSpacing  = edgeSpacing;
		this.startMargin  = 0;
		this.endMargin    = 0;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		super.getItemOffsets(outRect, view, parent, state);
		
		if (orientation == Orientation.HORIZONTAL)
		{
			// getChildAdapterPosition returns NO_POSITION (-1) for a view that is being removed;
			// -1 matches neither check, so that view gets innerSpacing on both sides.
			int position = parent.getChildAdapterPosition(view);
			
			// Example with innerSpacing 8 and edgeSpacing 16 over five items: item 0 gets left 16
			// and right 8, item 4 gets left 8 and right 16, and the rest get 8 on each side, so
			// neighbours end up 16 apart. A single item matches position 0 first and gets 16 only
			// on its left.
			if (position == 0)
			{
				outRect.left = edgeSpacing;
				outRect.right = innerSpacing;
			}
			else if (position == parent.getAdapter().getItemCount() - 1)
			{
				outRect.left = innerSpacing;
				outRect.right = edgeSpacing;
			}
			else
			{
				outRect.left = innerSpacing;
				outRect.right = innerSpacing;
			}
			
			outRect.top    = startMargin;
			outRect.bottom = endMargin;
	    }
		else // orientation == Orientation.VERTICAL
		{
	    	// The same rules apply on the vertical axis: top takes the leading spacing, bottom the
	    	// trailing one, and left and right get the margins.
	    	int position = parent.getChildAdapterPosition(view);
			
			if (position == 0)
			{
				outRect.top = edgeSpacing;
				outRect.bottom = innerSpacing;
			}
			else if (position == parent.getAdapter().getItemCount() - 1)
			{
				outRect.top = innerSpacing;
				outRect.bottom = edgeSpacing;
			}
			else
			{
				outRect.top = innerSpacing;
				outRect.bottom = innerSpacing;
			}
			
			outRect.left   = startMargin;
			outRect.right  = endMargin;
	    }
	}	
	
	public static final class Orientation
	{
		public static final int HORIZONTAL = 1;
		public static final int VERTICAL   = 2;
		
		private static final int[] VALUES = { HORIZONTAL, VERTICAL };
		
		protected Orientation() {}
	}
}
