/*
 * Lays out ConsultationData choices as rows whose height is the parent's height split by rowCount.
 * setConsultations replaces the items and redraws, setRowCount changes the split and redraws, and
 * setPadding sets row padding without redrawing. createItemViewHolder records the parent height
 * that bindItemViewHolder divides, so a holder must be created before any bind can size rows. Each
 * row shows an image from the item's path and its string resource in upper case, and the first and
 * last rows get the larger outer padding.
 */
package com.selverel.myshadecore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.helper.BitmapCacheFactory;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ConsultationAdapter extends SelectableAdapter
{
	public static final String TAG = ConsultationAdapter.class.getSimpleName();
	
	public List<ConsultationData> items;
	
	Context  context;
	android.support.v4.util.LruCache<String, Bitmap> imageCache;
	LayoutInflater inflater;
	
	/**
	 * Recorded in createItemViewHolder and 0 until then; a parent that has not been laid out yet
	 * also reports 0, which gives zero-height rows until they are bound again.
	 */
	int containerHeight;
	int horizontalPadding;
	int verticalPadding;
	/**
	 * Divisor for row height, so it must be positive; 0 makes the division in bindItemViewHolder
	 * throw ArithmeticException.
	 */
	int rowCount = 5;
	
	
	public ConsultationAdapter(Context context)
	{
		this.context = context;
		this.items = new ArrayList<ConsultationData>();
		this.imageCache = BitmapCacheFactory.create();
		this.inflater = LayoutInflater.from(context);
	}
	
	public final void setConsultations(List<ConsultationData> consultations)
	{
		// Copies the elements into the adapter's own list, so later changes to the passed list do
		// not reach the adapter; a null argument makes addAll throw.
		items.clear();
		items.addAll(consultations);
		notifyDataSetChanged();
	}
	
	public final void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
		notifyDataSetChanged();
	}
	
	public final void setPadding(int horizontalPadding, int verticalPadding)
	{
		// No redraw is triggered, so new values reach only rows bound afterwards; calling this
		// before setConsultations lets every row pick them up.
		this.horizontalPadding = horizontalPadding;
		this.verticalPadding   = verticalPadding;
	}
	
	@Override
	public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_consultation,
                parent,
                false);
		
		containerHeight = parent.getHeight();
		
		return new ConsultationViewHolder(view);
	}

	@Override
	public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ConsultationViewHolder viewHolder = (ConsultationViewHolder) holder;
		
		final int textSize = DeviceInfo.dpToPixels(16);
		
		ConsultationData data = items.get(position);
		
		// Set the height of the item
		ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
		// Example: a 1000-pixel parent with rowCount 5 gives 200-pixel rows; integer division
		// drops any remainder.
		params.height = containerHeight / rowCount;
		
		viewHolder.image.setImageBitmap(BitmapUtils.loadBitmap(data.imagePath));
		
		viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		viewHolder.text.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.menu_white));
		viewHolder.text.setTypeface(FontLoader.getBoldFont());
		// toUpperCase without an argument uses the device's default locale.
		viewHolder.text.setText(context.getResources().getString(data.stringId).toUpperCase());
		
		if (position == 0)
		{
			// Example with horizontalPadding 20 and verticalPadding 10: the first row grows from
			// 200 to 210 pixels with 20 on top and 5 below, and middle rows keep 200 with 5 above
			// and below. The height was reset a few lines up, so the addition does not build up
			// when a recycled row is bound again.
			viewHolder.itemView.getLayoutParams().height += (horizontalPadding - verticalPadding);
			viewHolder.itemView.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, verticalPadding / 2);
		}
		else if (position == getItemCount() - 1)
		{
			viewHolder.itemView.getLayoutParams().height += (horizontalPadding - verticalPadding);
			viewHolder.itemView.setPadding(horizontalPadding, verticalPadding / 2, horizontalPadding, horizontalPadding);
		}
		else
		{
			viewHolder.itemView.setPadding(horizontalPadding, verticalPadding / 2, horizontalPadding, verticalPadding / 2);
		}
		
		// For this one answer the text gets a dark gray glow whose radius is the text size in
		// pixels clamped to 0–25, so any size over 25 pixels gives radius 25. Other answers clear
		// the shadow explicitly, because a recycled row keeps whatever shadow it had before.
		if (data.answer == ConsultationData.ConsultationAnswer.LAST_SHADE_WELLA_COLOR_VIRGIN)
		{
			float maxSize = Math.max(0.0f, Math.min(viewHolder.text.getTextSize(), 25.0f));
			viewHolder.text.setShadowLayer(maxSize, 0, 0, Color.DKGRAY);
		}
		else
		{
			viewHolder.text.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}
	}

	@Override
	protected final Object getItem(int position)
	{
		ConsultationData item = null;

		if (position >= 0 && position < getItemCount())
		{
			// Consultation items are not looked up here.
		}

		return item;
	}


	/**
	 * Provide a reference to the views for each data item.
	 * Complex data labels may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	public final static class ConsultationViewHolder extends RecyclerView.ViewHolder
	{
		ImageView image;
		TextView text;
		
		
		public ConsultationViewHolder(View view)
		{
			super(view);
			
			this.image = (ImageView) view.findViewById(R.id.consultation_choice_image);
			this.text  = (TextView) view.findViewById(R.id.consultation_choice_text);
		}
	}

	@Override
	public final long getItemId(int position)
	{
		// The position doubles as the id, so ids change when items move.
		return position;
	}

	@Override
	public final int getItemCount()
	{
		return items.size();
	}
}
