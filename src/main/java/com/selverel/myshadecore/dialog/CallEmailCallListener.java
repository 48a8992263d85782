/*
 * Click handler for the call button of the call-or-email dialog; it closes the dialog, then
 * reports the secondary action.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

final class CallEmailCallListener implements View.OnClickListener
{
	final CallEmailDialog dialog;
	
	CallEmailCallListener(CallEmailDialog _dialog)
	{
		dialog = _dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		// The dialog is dismissed before the callback runs. With no listener set, the click only
		// closes the dialog.
		dialog.dismiss();
		
		if(dialog.listener != null)
		{
			dialog.listener.onSecondaryAction();
		}
	}
}
