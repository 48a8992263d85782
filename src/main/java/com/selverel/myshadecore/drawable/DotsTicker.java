package com.selverel.myshadecore.drawable;

/**
 * Advances the tick, redraws and reschedules itself every frameDelay ms, until the drawable is
 * hidden.
 */
final class DotsTicker implements Runnable
{
	final LoadingDotsDrawable owner;

	DotsTicker(LoadingDotsDrawable drawable)
	{
	owner = drawable;
	}
	
	@Override
	public final void run()
	{
		owner.tick += 1;
		owner.invalidateSelf();
		owner.handler.postDelayed(this, owner.frameDelay);
	}
}
