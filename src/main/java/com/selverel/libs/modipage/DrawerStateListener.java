/*
 * Keeps the optional left and right handle views of a SmartDrawerLayout attached to the edge of
 * their drawer, and passes every drawer event on to the layout's smartListener when one is set.
 * While a drawer slides, its handle is shifted by a pixel offset. Once the drawer is open, the
 * position is written into a margin so it survives the next layout pass. Once it is closed, the
 * margin returns to 0 and a fade-out may start. Only a layout gravity exactly equal to
 * Gravity.LEFT or Gravity.RIGHT moves a handle.
 */
package com.selverel.libs.modipage;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

final class DrawerStateListener implements DrawerLayout.DrawerListener {
		
		final SmartDrawerLayout layout;
		
		DrawerStateListener(SmartDrawerLayout layout) {
			this.layout = layout;
		}
		
		@Override
		public final void onDrawerStateChanged(int newState) {
	    	if (layout.smartListener != null) {
	    		layout.smartListener.onDrawerStateChanged(newState);
	    	}
		}

		@Override
		public final void onDrawerSlide(View drawerView, float slideOffset) {
			// A drawer's position has changed. 
			final int gravity = ((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity;
			if ((gravity == Gravity.LEFT) && (layout.leftHandle != null)) {
				// Moves the handle so its left edge meets the drawer's right edge: a drawer right
				// of 200 and a handle left of 150 shift it by 50.
				final int xOffset = drawerView.getRight() - layout.leftHandle.getLeft();
				layout.leftHandle.offsetLeftAndRight(xOffset);
				// Stops any fade-out begun on close, so the handle stays visible while it is
				// dragged.
				layout.leftHandle.clearAnimation();
			}
			if ((gravity == Gravity.RIGHT) && (layout.rightHandle != null)) {
				final int xOffset = drawerView.getLeft() - layout.rightHandle.getRight();
				layout.rightHandle.offsetLeftAndRight(xOffset);
				layout.rightHandle.clearAnimation();
			}
			
	    	if (layout.smartListener != null) {
	    		layout.smartListener.onDrawerSlide(drawerView, slideOffset);
	    	}
		}

		@Override
		public final void onDrawerOpened(View drawerView) {
			// A drawer is now fully open. 
			final int gravity = ((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity;
			if ((gravity == Gravity.LEFT) && (layout.leftHandle != null)) {
				final int right = drawerView.getRight();
				((ViewGroup.MarginLayoutParams)layout.leftHandle.getLayoutParams()).leftMargin = right;
				layout.leftHandle.requestLayout();
			}
			if ((gravity == Gravity.RIGHT) && (layout.rightHandle != null)) {
				final int left = drawerView.getLeft();
				((ViewGroup.MarginLayoutParams)layout.rightHandle.getLayoutParams()).rightMargin = layout.getWidth() - left;
				layout.rightHandle.requestLayout();
			}
			
	    	if (layout.smartListener != null) {
	    		layout.smartListener.onDrawerOpened(drawerView);
	    	}
		}

		@Override
		public final void onDrawerClosed(View drawerView) {
			// A drawer is now fully closed. 
			final int gravity = ((DrawerLayout.LayoutParams)drawerView.getLayoutParams()).gravity;
			if ((gravity == Gravity.LEFT) && (layout.leftHandle != null)) {
				((ViewGroup.MarginLayoutParams)layout.leftHandle.getLayoutParams()).leftMargin = 0;
				layout.leftHandle.requestLayout();
				// The fade-out is started only on close; the slide handler above cancels it.
				if (layout.fadeOutEnabled) {
					layout.leftHandle.startAnimation(layout.getFadeOutAnimation());
				}
			}
			if ((gravity == Gravity.RIGHT) && (layout.rightHandle != null)) {
				((ViewGroup.MarginLayoutParams)layout.rightHandle.getLayoutParams()).rightMargin = 0;
				layout.rightHandle.requestLayout();
				if (layout.fadeOutEnabled) {
					layout.rightHandle.startAnimation(layout.getFadeOutAnimation());
				}
			}
			
	    	if (layout.smartListener != null) {
	    		layout.smartListener.onDrawerClosed(drawerView);
	    	}
		}
	}
