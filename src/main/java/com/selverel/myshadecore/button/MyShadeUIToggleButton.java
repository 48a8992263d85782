/*
 * Draws a plain Button inside a relative layout and drives it by hand. Touch events swap the
 * button's background between the pressed and current drawables, and a GestureDetector turns taps
 * and long presses into calls on the stored listeners. setDrawables builds a default set and an
 * inverted selected set from two drawables, and setButtonDrawableSet makes one of them current. An
 * UP inside a toggleable button flips between the two sets. The size helpers write straight into
 * the inner button's layout params.
 */
package com.selverel.myshadecore.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selverel.libs.util.ViewUtils;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIButton.ButtonSize;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.utils.DeviceInfo;

public class MyShadeUIToggleButton extends RelativeLayout
{
	public boolean toggleable;
	
	Drawable selectedDrawable, selectedPressedDrawable, selectedReleasedDrawable;
	Drawable defaultDrawable, defaultPressedDrawable, defaultReleasedDrawable;
	Drawable currentDrawable, pressedDrawable, releasedDrawable;
	
	boolean selected, tapArmed, longPressArmed;
	
	Button button;
	
	OnClickListener clickListener;
	OnLongClickListener longClickListener;
	
	GestureDetector gestureDetector;
	
	public MyShadeUIToggleButton (Context context) {
		super(context);
		initViews();
	}
	public MyShadeUIToggleButton (Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	private void initViews()
	{
		boolean isPhone = getResources().getBoolean(R.bool.isPhone);
		int fontSize = DeviceInfo.dpToPixels(14);
		
		toggleable = false;
		
		tapArmed = false;
		selected = false;
		longPressArmed = false;
		
		// Empty placeholder drawables keep the backgrounds used in touch handling non-null until
		// setDrawables runs.
		currentDrawable = new BitmapDrawable();
		pressedDrawable = new BitmapDrawable();
		releasedDrawable = new BitmapDrawable();
		
		setBackgroundColor(Color.TRANSPARENT);
		
		button = new Button(getContext());
		// Because the inner button is not clickable, its touches fall through to this layout's
		// onTouchEvent.
		button.setClickable(false);
        button.setTypeface(FontLoader.getDemiFont());
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        button.setGravity (Gravity.CENTER);		
        button.setBackground(currentDrawable);
        
        addView(button);
        ViewUtils.fitToParent(button);
        
        gestureDetector = new GestureDetector(getContext(), new ToggleGestureListener());
	}
	
	/**
	 * The default set shows mainDrawable and switches to the second drawable when pressed; the
	 * selected set is the reverse. The background is reset to mainDrawable.
	 */
	public final void setDrawables (Drawable mainDrawable, Drawable pressedReleasedDrawable)
	{
		currentDrawable = mainDrawable;
		pressedDrawable = pressedReleasedDrawable;
		releasedDrawable = pressedReleasedDrawable;
		
		defaultDrawable = currentDrawable; 
		defaultPressedDrawable = releasedDrawable;
		defaultReleasedDrawable = releasedDrawable;

		selectedDrawable = releasedDrawable;
		selectedPressedDrawable = currentDrawable;
		selectedReleasedDrawable = currentDrawable;
		
		button.setBackground(currentDrawable);
	}
	
	
    
	/**
	 * Only SMALL differs by device: 35 dp on phones and 45 dp otherwise. MEDIUM is 160×45 dp,
	 * LARGE is 325×45 dp and any other value gets 150×45 dp, all converted to pixels.
	 */
	public void setupButtonForSize(int buttonSize)
	{
		int height = 0, width = 0;
		boolean isPhone = getResources().getBoolean(R.bool.isPhone);
		
		switch(buttonSize)
		{
			case ButtonSize.SMALL:
				height = isPhone ? DeviceInfo.dpToPixels(35) : DeviceInfo.dpToPixels(45);
				width = isPhone ? DeviceInfo.dpToPixels(35) : DeviceInfo.dpToPixels(45);
				break;
			case ButtonSize.MEDIUM:
				height = isPhone ? DeviceInfo.dpToPixels(45) : DeviceInfo.dpToPixels(45);
				width = isPhone ? DeviceInfo.dpToPixels(160) : DeviceInfo.dpToPixels(160);
				break;
			case ButtonSize.LARGE:
				height = isPhone ? DeviceInfo.dpToPixels(45) : DeviceInfo.dpToPixels(45);
				width = isPhone ? DeviceInfo.dpToPixels(325) : DeviceInfo.dpToPixels(325);
				break;
			default:
				height = DeviceInfo.dpToPixels(45);
				width = DeviceInfo.dpToPixels(150);
				break;
		}
		button.getLayoutParams().width = width;
		button.getLayoutParams().height = height;
	
	}
	
	public final void setButtonSize (int width, int height)
	{
		button.getLayoutParams().width = width;
		button.getLayoutParams().height = height;
	}
	
	public void setCustomButtonHeight(int height)
	{
		button.getLayoutParams().height = height;
	}
	
	/**
	 * Swaps in the whole drawable triad so later touches press and release with the matching set,
	 * and records the state that the next toggle inverts.
	 */
	public void setButtonDrawableSet(boolean isSelected)
	{
		if (!isSelected)
		{
			currentDrawable = defaultDrawable; 
			pressedDrawable = defaultPressedDrawable;
			releasedDrawable = defaultReleasedDrawable;
		}
		else
		{
			currentDrawable = selectedDrawable;
			pressedDrawable = selectedPressedDrawable;
			releasedDrawable = selectedReleasedDrawable;
		}

		button.setBackground(currentDrawable);
		selected = isSelected;
	}
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event) 
	{
		// The detector sees each event first, so on a tap's UP the click listener runs before the
		// selected set flips below.
		gestureDetector.onTouchEvent(event);
		
		final Rect outRect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackground(pressedDrawable);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int xx = (int)event.getX() + this.getLeft();
			int yy = (int)event.getY() + this.getTop();
			
			// The set flips only when the finger lifts inside the bounds, using the same
			// parent-coordinate conversion as MOVE; otherwise the current background comes back.
			if (outRect.contains(xx, yy) && toggleable)
			{
				setButtonDrawableSet(!selected);
			}
			else
			{
				button.setBackground(currentDrawable);
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL){
			button.setBackground(currentDrawable);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int xx = (int)event.getX() + this.getLeft();
			int yy = (int)event.getY() + this.getTop();
			if (!outRect.contains(xx, yy))
				button.setBackground(currentDrawable);
		}
		
		// Returning true claims the whole gesture, so MOVE, UP and CANCEL keep arriving here.
		return true;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {this.clickListener = listener;}
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {this.longClickListener = listener;}
	
	final class ToggleGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * onTouchEvent never reads the detector's return value, so r only reports whether a
		 * listener ran.
		 */
		@Override public final boolean onSingleTapUp(MotionEvent e) {
			boolean r = false;
			if (clickListener != null)
			{
				clickListener.onClick(MyShadeUIToggleButton.this);
				r = true;
			}
			return r;
		}
		/**
		 * Fires while the finger is still down, after the long-press timeout; the detector then
		 * skips the single-tap callback for that gesture.
		 */
		@Override public final void onLongPress(MotionEvent e) {
			if (longClickListener != null)
			longClickListener.onLongClick(MyShadeUIToggleButton.this);
		}
	}
}
