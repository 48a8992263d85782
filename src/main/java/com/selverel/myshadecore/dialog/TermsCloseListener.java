/*
 * Dismisses the owning TermsOfUseDialog on click; TermsOfUseDialog.onCreate attaches it to the
 * close button.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

final class TermsCloseListener implements View.OnClickListener 
{
	final TermsOfUseDialog owner;

	TermsCloseListener(TermsOfUseDialog dialog)
	{
	owner = dialog;
	}

	@Override
	public final void onClick(View view)
	{
	owner.dismiss();
	}
}
