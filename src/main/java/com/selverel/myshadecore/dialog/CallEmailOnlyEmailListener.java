/*
 * Click handler for the email-only button; it calls dismissAndNotify, so the dialog closes and the
 * positive callback fires.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

final class CallEmailOnlyEmailListener implements View.OnClickListener
{
	final CallEmailDialog dialog;
	
	CallEmailOnlyEmailListener(CallEmailDialog _dialog)
	{
		dialog = _dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		dialog.dismissAndNotify();
	}
}
