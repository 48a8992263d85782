/*
 * Paints a rounded rectangle whose color fades from fromColor toward toColor as a progress value
 * rises while pressed, checked or selected, and falls back otherwise. onStateChange records the
 * view states and invalidates. Each draw paints the current blend, steps progress by the frame
 * time, and calls invalidateSelf again until progress settles. The animation therefore drives
 * itself through repeated draws.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.selverel.utils.ElapsedTimer;

/**
 * Drawable that simulates a highlight or press effect; accepts stateChange
 * calls from a state list.
 *
 */
public class HighlightDrawable extends Drawable {
	private static final String TAG = HighlightDrawable.class.getSimpleName();
	public boolean pressed = false;
	protected boolean checked = false;
	public boolean dirty = false;
	double progress = 0;
	/**
	 * With this default fromColor the top (alpha) byte is 0, so nothing is painted at rest.
	 */
	public int fromColor = 0x94A5EB;
	public int toColor = 0x7094A5EB;
	public int cornerRadius = -1;
	private double radiusRatio = .1; // ratio of the smaller side used as corner radius
	Paint paint;
	public double frameTime;

	ElapsedTimer timer = new ElapsedTimer();
	RectF bounds = new RectF();

	public HighlightDrawable() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	@Override
	public void draw(Canvas canvas) {
		// get time since last update
		double dt = 1.0d/60.0d;
		// When idle, the first frame assumes 1/60 s instead of the timer, which has been running
		// since the last draw. While animating, real elapsed time is used, capped at 1/24 s.
		if (dirty) {
			dt = timer.elapsedSeconds();
		}
		if (dt > 1.0d/24.0d) dt = 1.0d/24.0d; // limit frame time
		frameTime = dt;
		timer.reset();

		int cornerRadius = this.cornerRadius; // radius
		// The derived radius is 10% of the shorter side with a floor of 3: 200x50 bounds give 5,
		// and 20x20 gives 2, raised to 3.
		if (cornerRadius < 0) {
			Rect b = getBounds();
			cornerRadius = (int) (Math.min(b.width(), b.height()) * radiusRatio);
			if (cornerRadius < 3) cornerRadius = 3;
		}

		// paint background
		Rect b = getBounds();
		bounds.set(b);
		// Channels are blended in 1/256 steps. For example, progress 0.5 gives p = 128, so the
		// default alphas give (0*128 + 0x70*128)/256 = 0x38.
		if (progress >= .1) {
			int b0 = fromColor & 0xff;
			int b1 = toColor & 0xff;
			int g0 = (fromColor >>> 8) & 0xff;
			int g1 = (toColor >>> 8) & 0xff;
			int r0 = (fromColor >>> 16) & 0xff;
			int r1 = (toColor >>> 16) & 0xff;
			int a0 = (fromColor >>> 24) & 0xff;
			int a1 = (toColor >>> 24) & 0xff;
			int p = (int)Math.round(progress * 256.0);
			int p2 = 256 - p;
			int b2 = (b0 * p2 + b1 * p) / 256;
			int g2 = (g0 * p2 + g1 * p) / 256;
			int r2 = (r0 * p2 + r1 * p) / 256;
			int a2 = (a0 * p2 + a1 * p) / 256;
			if (b2 > 0xff) b2 = 0xff;
			if (g2 > 0xff) g2 = 0xff;
			if (r2 > 0xff) r2 = 0xff;
			if (a2 > 0xff) a2 = 0xff;
			if (a2 < 0) a2 = 0;
			int newColor = (a2 << 24) | (r2 << 16) | (g2 << 8) | b2;
			paint.setColor(newColor);
			if (cornerRadius > 0) {
				canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
			}
			else {
				canvas.drawRect(bounds, paint);
			}
		}
		else if ((fromColor & 0xff000000) != 0) {
			paint.setColor(fromColor);
			if (cornerRadius > 0) {
				canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
			}
			else {
				canvas.drawRect(bounds, paint);
			}
		}

		double p = progress;
		if (pressed || checked) {
			// Rising is twice as fast as falling: a full fade-in takes 1/8 s and a fade-out takes
			// 1/4 s.
			p += frameTime * 8.0d;
		}
		else {
			p -= frameTime * 4.0d;
		}
		if (p > 1) p = 1;
		if (p < 0) p = 0;

		// dirty stays true while progress moves, so the next draw measures real time; once
		// progress settles at 0 or 1, invalidation stops.
		boolean changed = (p != progress);
		progress = p;
		if (changed) {
			dirty = true;
			invalidateSelf();
		}
		else {
			dirty = false;
		}
	}
	@Override
	public void setAlpha(int alpha) {
	}
	@Override
	public void setColorFilter(ColorFilter cf) {
	}
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	@Override
	public boolean isStateful() {
		return true;
	}
	@Override
	public boolean onStateChange(int[] stateSet) {
		// handle pressed
		boolean changed = false;
		boolean state_selected = false;
		boolean state_pressed = false;
		if (stateSet != null) {
			for (int b : stateSet) {
				if (b == android.R.attr.state_pressed) {
					state_pressed = true;
				}
				else if (b == android.R.attr.state_checked) {
					// Checked and selected set the same flag, so they animate identically.
					state_selected = true;
				}
				else if (b == android.R.attr.state_selected) {
					state_selected = true;
				}
			}
		}
		if (state_pressed != pressed) {
			pressed = state_pressed;
			// A new press jumps to at least half progress, so feedback shows on the first frame.
			if (pressed && progress < 0.5) progress = 0.5;
			changed = true;
		}
		if (state_selected != checked) {
			checked = state_selected;
			changed = true;
		}
		if (changed) {
			invalidateSelf();
		}

		return changed;
	}
}
