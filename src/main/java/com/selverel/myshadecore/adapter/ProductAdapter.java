/*
 * Shows ProductMasterData entries either as full-width line rows or as half-width grid cells,
 * chosen by the public layoutType field. getItemViewType turns layoutType into an index,
 * createItemViewHolder maps it back through LayoutTypeSwitchMaps to inflate and size the matching
 * layout, and bindItemViewHolder sets margins, image size and text for the current layoutType.
 * setProducts swaps in the caller's list and redraws; assigning layoutType triggers no redraw in
 * this class.
 */
package com.selverel.myshadecore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.helper.BitmapLoader;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class ProductAdapter extends SelectableAdapter
{
	/**
	 * Constants start at 1. getItemViewType and both switch lookups subtract 1 to get array indexes.
	 */
	public static final class LayoutType
	{
		public static final int LINEAR = 1;
		public static final int GRID   = 2;
		
		/**
		 * Kept private; values() hands out a clone, so callers cannot alter this array.
		 */
		private static final int[] VALUES = { LINEAR, GRID };
		
		public static int[] values()
		{
			return (int[]) VALUES.clone();
		}
		
		protected LayoutType() {}
	}
	
	public List<ProductMasterData> products;
	
	Context context;
	/**
	 * Only 1 and 2 are valid: any other value drives the array lookups in createItemViewHolder and
	 * bindItemViewHolder out of bounds and throws ArrayIndexOutOfBoundsException.
	 */
	public int layoutType = LayoutType.LINEAR;
	
	
	/**
	 * products stays null until setProducts is called. getItemCount() replaces null with an empty list.
	 */
	public ProductAdapter(Context context)
	{
		this.context = context;
	}
	
	public final void setProducts(List<ProductMasterData> products)
	{
		this.products = null;
		// The caller's list is kept rather than copied; a null argument is replaced by an empty
		// list on the next getItemCount call.
		this.products = products;
		notifyDataSetChanged();
	}
	
	/**
	 * Every position reports the same type, so line and grid views sit in separate recycling pools
	 * and a holder of one layout is never bound as the other.
	 */
	@Override
	public final int getItemViewType(int position)
	{
		return layoutType - 1; // Convert type to array index.
	}

	@Override
	public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		// Width and height of view holder depends on the layout type used.
		final int linearHeight = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_linear_height);
		final int gridHeight   = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_grid_height);
		// Half the screen width, so two grid cells fit side by side before margins are applied.
		final int gridWidth    = DeviceInfo.getScreenWidth() / 2;
		
		View view = null;
		
		// Example: layoutType GRID gives viewType 1; values()[1] is 2, minus 1 is slot 1, which
		// holds 2, so the GRID case runs.
		switch (LayoutTypeSwitchMaps.adapterLayoutTypeSwitchMap[LayoutType.values()[viewType] - 1]) // Convert array index to type
		{
	        case LayoutType.LINEAR:
	        	view = LayoutInflater.from(parent.getContext())
		        .inflate(R.layout.list_product_line,
		                parent,
		                false);
	        	view.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;
	        	view.getLayoutParams().height = linearHeight;
	        	break;
	        	
	        case LayoutType.GRID:
	        	view = LayoutInflater.from(parent.getContext())
		        .inflate(R.layout.list_product_grid,
		                parent,
		                false);
	        	view.getLayoutParams().width  = gridWidth;
	        	view.getLayoutParams().height = gridHeight;
	        	break;
	        	
	        // Reached only when the map slot holds 0; the line layout is inflated with the size it
	        // came with.
	        default:
	        	view = LayoutInflater.from(parent.getContext())
		        .inflate(R.layout.list_product_line,
		                parent,
		                false);
	        	break;
		}
		
		return new ProductViewHolder(view);
	}

	@Override
	public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ProductViewHolder viewHolder = (ProductViewHolder) holder;
		
		final int linearHMargin = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_linear_h_margin);
		final int linearVMargin = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_linear_v_margin);
		final int gridHMargin   = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_grid_h_margin);
		final int gridHMarginSmall   = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_grid_h_margin_small);
		final int gridVMargin   = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_grid_v_margin);
		final int halfScreenWidth  = DeviceInfo.getScreenWidth() / 2;
		final int linearHeight = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_linear_height);
		final int shadeTextHPadding = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_shade_text_h_padding);
		
		
		View itemView = viewHolder.itemView;
		
		ProductMasterData data = products.get(position);
		
		// Affect layout of items when layout type is changed.
		switch(LayoutTypeSwitchMaps.adapterLayoutTypeSwitchMap[layoutType - 1])
		{
			case LayoutType.LINEAR:
				// Add margins to item layout params
				RecyclerView.LayoutParams layoutParamsLinear = (RecyclerView.LayoutParams)itemView.getLayoutParams();
				layoutParamsLinear.setMargins(linearHMargin, linearVMargin, linearHMargin, linearVMargin);
				// Assigning the params back after changing the margins makes the view lay out
				// again with the new values.
				itemView.setLayoutParams(layoutParamsLinear);
				
				viewHolder.shade.setPadding(0, 0, 0, 0);
				break;
				
			case LayoutType.GRID:
				// Even positions take the full margin on the left and the small one on the right,
				// and odd positions mirror this, so the facing sides of each pair both use the
				// small margin. Example: position 3 gets gridHMarginSmall on the left and
				// gridHMargin on the right.
				if( position % 2 == 0 )
				{
					RecyclerView.LayoutParams layoutParamsGridEven = (RecyclerView.LayoutParams)itemView.getLayoutParams();
					layoutParamsGridEven.setMargins(gridHMargin, gridVMargin, gridHMarginSmall, gridVMargin);
					itemView.setLayoutParams(layoutParamsGridEven);
				}
				else
				{
					RecyclerView.LayoutParams layoutParamsGridOdd = (RecyclerView.LayoutParams)itemView.getLayoutParams();
					layoutParamsGridOdd.setMargins(gridHMarginSmall, gridVMargin, gridHMargin, gridVMargin);
					itemView.setLayoutParams(layoutParamsGridOdd);
				}
				
				viewHolder.shade.setPadding(shadeTextHPadding, 0, shadeTextHPadding, 0);
				break;
				
			default:
				break;
		}
		
		
		// Each branch sets only one image dimension. Grid images take the line row height; line
		// images get half the screen width minus both grid margins. Example: on a 1080-pixel
		// screen with margins 30 and 10, the image is 540 - 30 - 10 = 500 pixels wide.
		if (layoutType == LayoutType.GRID)
		{
			viewHolder.image.getLayoutParams().height = linearHeight;
		}
		else if (layoutType == LayoutType.LINEAR)
		{
			viewHolder.image.getLayoutParams().width = halfScreenWidth - gridHMargin - gridHMarginSmall;
		}
		
		viewHolder.image.setImageBitmap(BitmapLoader.loadAdBitmap(data.imagePath));
		viewHolder.category.setText(data.category);
		viewHolder.brand.setText(data.brand);
		
		// shadeNumber must be non-null; a non-empty number produces "number, name", and an empty
		// one leaves only the name.
		if (!data.shadeNumber.isEmpty())
		{
			viewHolder.shade.setText(data.shadeNumber + ", " + data.shadeName);
		}
		else
		{
			viewHolder.shade.setText(data.shadeName);
		}
	}

	@Override
	protected final Object getItem(int position)
	{
		return null;
	}


	/**
	 * Provide a reference to the views for each data item.
	 * Complex data labels may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	public final class ProductViewHolder extends RecyclerView.ViewHolder
	{
		ImageView image;
		TextView category;
		TextView brand;
		TextView shade;

		
		public ProductViewHolder(View view)
		{
			super(view);
			
			final int smallSize = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_small_text);
			final int largeSize = (int) context.getResources().getDimension(R.dimen.sliding_product_list_adapter_large_text);

			this.image = (ImageView) view.findViewById(R.id.list_product_image);
			this.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			// The default texts set on these views are placeholders that every bind overwrites.
			this.category = (TextView) view.findViewById(R.id.list_product_commitment);
			this.category.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
			this.category.setTypeface(FontLoader.getDemiFont());
			this.category.setTextColor(Color.BLACK);
			this.category.setText("Commitment-Level");
			
			this.brand = (TextView) view.findViewById(R.id.list_product_brand);
			this.brand.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeSize);
			this.brand.setTypeface(FontLoader.getDemiFont());
			this.brand.setTextColor(Color.BLACK);
			this.brand.setText("Brand");
			
			this.shade = (TextView) view.findViewById(R.id.list_product_shade);
			this.shade.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize);
			this.shade.setTypeface(FontLoader.getDemiFont());
			this.shade.setTextColor(view.getResources().getColor(R.color.menu_button_text_default));
			this.shade.setText("Shade");
		}
	}

	@Override
	public final int getItemCount()
	{
		// Also covers setProducts(null). The count method assigns the field as a side effect, so
		// products is non-null after any call to it.
		if (products == null)
		{
			products = new ArrayList<ProductMasterData>();
		}
		
		return products.size();
	}
}
