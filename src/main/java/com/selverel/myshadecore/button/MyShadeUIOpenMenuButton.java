/*
 * Adds a down arrow at the right edge of a large, left-aligned text button and recolors the arrow
 * as a touch moves. initAttributes extends the parent's setup with sizing, left text padding and
 * the arrow view. onTouchEvent shows the white arrow while pressed and the orange arrow otherwise,
 * then hands every event on to the parent's touch handling.
 */
package com.selverel.myshadecore.button;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selverel.myshadecore.R;

public class MyShadeUIOpenMenuButton extends MyShadeUIButton
{
	Drawable whiteArrow;
	Drawable orangeArrow;
	ImageView arrowView;
	
	public MyShadeUIOpenMenuButton(Context context) {super(context);}
	public MyShadeUIOpenMenuButton(Context context, AttributeSet attrs) {super(context, attrs);}
	
	@Override
	public final void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);
		
		// Resource dimensions come back in pixels, cast to int for padding and layout params.
		int arrowLength = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_review_arrow_length);
		int arrowPadding = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_review_arrow_padding);
		int textPadding = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_review_button_text_padding);

		setupButtonForSize(ButtonSize.LARGE);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Only the left padding changes, keeping the text off the button edge while the other
		// three sides keep their values.
		textView.setPadding(textPadding, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
		
		orangeArrow = ContextCompat.getDrawable(getContext(), R.drawable.down_arrow_orange);
		whiteArrow = ContextCompat.getDrawable(getContext(), R.drawable.down_arrow_white);
		
		arrowView = new ImageView(getContext());
		addView(arrowView);
		// Reading the params after addView gives the FrameLayout.LayoutParams the frame assigned,
		// which carry gravity and margins.
		FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams)arrowView.getLayoutParams());
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lp.width = arrowLength;
		lp.height = arrowLength;
		lp.rightMargin = arrowPadding;
		arrowView.setLayoutParams(lp);
		
		arrowView.setImageDrawable(orangeArrow);
	}
	

	@Override
    public boolean onTouchEvent(MotionEvent event) 
	{
		// outRect is in the parent's coordinates while event positions are local, so MOVE adds
		// getLeft and getTop before testing. For example, with left 100 and width 200, local x 210
		// becomes 310, which is outside 100–300, so the arrow turns orange.
		final Rect outRect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			arrowView.setImageDrawable(whiteArrow);
			textView.setTextColor(pressedTextColorAlt);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			arrowView.setImageDrawable(orangeArrow);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int xx = (int)event.getX() + this.getLeft();
			int yy = (int)event.getY() + this.getTop();
			if (!outRect.contains(xx, yy))
				arrowView.setImageDrawable(orangeArrow);
		}

		return super.onTouchEvent(event);
	}
}
