/*
 * Handler bound to the Looper passed in that keeps the owning activity and passes each message to
 * the base Handler's handleMessage, which performs no action.
 */
package com.selverel.myshadecore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainHandler extends Handler
{
	final MainActivity activity;
	
	
	MainHandler(MainActivity activity, Looper looper)
	{
		super(looper);
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		super.handleMessage(message);
	}
}
