/*
 * Click handler for the close icon of the call-or-email dialog; it reports the dismiss action,
 * then closes the dialog.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

final class CallEmailCloseListener implements View.OnClickListener
{
	final CallEmailDialog dialog;
	
	CallEmailCloseListener(CallEmailDialog _dialog)
	{
		dialog = _dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Unlike the other call-email handlers, this one notifies the listener before dismissing.
		// With a null listener, it only dismisses.
		if(dialog.listener != null)
		{
			dialog.listener.onDismissAction();
		}
		dialog.dismiss();
	}
}
