/*
 * Click handler for the email button in the dialog's two-button row; it calls dismissAndNotify,
 * which closes the dialog and then fires the positive callback.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

final class CallEmailBothEmailListener implements View.OnClickListener
{
	final CallEmailDialog dialog;
	
	CallEmailBothEmailListener(CallEmailDialog _dialog)
	{
		dialog = _dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		dialog.dismissAndNotify();
	}
}
