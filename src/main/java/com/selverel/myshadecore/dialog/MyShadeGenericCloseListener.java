/*
 * Click handler for MyShadeGenericDialog's close icon; it only dismisses the dialog and notifies
 * no one.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

final class MyShadeGenericCloseListener implements View.OnClickListener
{
	final MyShadeGenericDialog dialog;
	
	MyShadeGenericCloseListener(MyShadeGenericDialog _dialog)
	{
		dialog = _dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		dialog.dismiss();
	}
}
