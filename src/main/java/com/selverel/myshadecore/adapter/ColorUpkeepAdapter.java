/*
 * Shows ColorUpkeepData entries as image-plus-title cells, each one third of the screen wide. The
 * public colors list is the single data source: getItemCount, getItem and bindItemViewHolder all
 * read it directly. Each bind loads the item's image from a region-specific asset folder and pads
 * the first and last cells with edge spacing on their outer side.
 */
package com.selverel.myshadecore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.data.ColorUpkeepData;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.helper.BitmapCacheFactory;
import com.selverel.myshadecore.helper.BitmapLoader;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ColorUpkeepAdapter extends SelectableAdapter
{
	public static final String TAG = ColorUpkeepAdapter.class.getSimpleName();
	/**
	 * Field initializer, so the region is read once when the adapter is constructed; a later
	 * region change does not move an existing adapter to another folder.
	 */
	final String imageFolder = AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/product_shots/");
	
	Context context;
	android.support.v4.util.LruCache<String, Bitmap> imageCache;
	
	public List<ColorUpkeepData> colors;
	LayoutInflater inflater;
	
	
	public ColorUpkeepAdapter(Context context)
	{
		this.context = context;
		this.imageCache = BitmapCacheFactory.create();
		this.colors = new ArrayList<ColorUpkeepData>();
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		// Inflating against the parent without attaching gives the row the parent's layout params,
		// which the view holder needs in order to override the width; RecyclerView attaches the
		// view itself.
		View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_color_upkeep,
                parent,
                false);
		
		return new ColorUpkeepViewHolder(view);
	}

	@Override
	public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ColorUpkeepViewHolder viewHolder = (ColorUpkeepViewHolder) holder;
		
		// getDimension returns pixels as a float; the cast truncates toward zero, and the three
		// values are read again on every bind.
		final int horizontalSpacing = (int) context.getResources().getDimension(R.dimen.sliding_product_info_color_upkeep_item_h_spacing);
		final int verticalSpacing   = (int) context.getResources().getDimension(R.dimen.sliding_product_info_color_upkeep_item_v_spacing);
		final int edgeSpacing       = (int) context.getResources().getDimension(R.dimen.sliding_product_info_color_upkeep_item_edge_spacing);
		
		ColorUpkeepData data = colors.get(position);
		
		// Any exception from loading, such as a missing asset, falls through to the catch.
		try
		{
			viewHolder.image.setImageBitmap(BitmapLoader.loadBitmapWithSuffix(imageFolder, data.imageName));
		}
		catch(Exception e)
		{
			// The image stays empty if it cannot be loaded.
			viewHolder.image.setImageBitmap(null);
		}
		
		viewHolder.title.setText(data.displayTitle);
		
		// Example with three items: position 0 gets edgeSpacing on the left, position 2 gets it on
		// the right, and position 1 has horizontalSpacing on both sides. With a single item,
		// position 0 is matched first, so only its left side gets edgeSpacing.
		if (position == 0)
		{
			viewHolder.itemView.setPadding(edgeSpacing, 0, horizontalSpacing, verticalSpacing);
		}
		else if (position == getItemCount() - 1)
		{
			viewHolder.itemView.setPadding(horizontalSpacing, 0, edgeSpacing, verticalSpacing);
		}
		else
		{
			viewHolder.itemView.setPadding(horizontalSpacing, 0, horizontalSpacing, verticalSpacing);
		}
	}

	@Override
	protected final Object getItem(int position)
	{
		ColorUpkeepData item = null;

		// Out-of-range positions, including every position when colors is empty, return null
		// instead of throwing.
		if (position >= 0 && position < getItemCount())
		{
			item = colors.get(position);
		}

		return item;
	}


	/**
	 * Provide a reference to the views for each data item.
	 * Complex data labels may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	public final class ColorUpkeepViewHolder extends RecyclerView.ViewHolder
	{
		ImageView image;
		TextView title;

		
		public ColorUpkeepViewHolder(View view)
		{
			super(view);
			
			// Example: on a 1080-pixel-wide screen each cell is 360 pixels wide, so three cells
			// span the screen.
			final int imageWidth   = DeviceInfo.getScreenWidth() / 3;
			final int imageHeight  = (int) context.getResources().getDimension(R.dimen.sliding_product_info_color_upkeep_image_height);
			final int imageVPadding  = (int) context.getResources().getDimension(R.dimen.sliding_product_info_color_upkeep_image_v_padding);
			final int textSize     = (int) context.getResources().getDimension(R.dimen.sliding_product_info_color_upkeep_display_text_size);
			final int textHPadding = (int) context.getResources().getDimension(R.dimen.sliding_product_info_color_upkeep_display_text_h_padding);

			// Works only because the view was inflated with a parent; without one getLayoutParams
			// would return null here.
			view.getLayoutParams().width = imageWidth;

			image = (ImageView) view.findViewById(R.id.list_color_upkeep_image);
			image.setPadding(0, imageVPadding, 0, 0);
			image.getLayoutParams().height = imageHeight;

			title = (TextView) view.findViewById(R.id.list_color_upkeep_display_text);
			title.setTypeface(FontLoader.getDemiFont());
			// COMPLEX_UNIT_PX because the size already comes from getDimension in pixels; the
			// default unit would scale it again as sp.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			title.setPadding(textHPadding, 0, textHPadding, 0);
		}
	}

	@Override
	public final long getItemId(int position)
	{
		// The position doubles as the id, so an item's id changes whenever it moves.
		return position;
	}

	@Override
	public final int getItemCount()
	{
		return colors.size();
	}
}
