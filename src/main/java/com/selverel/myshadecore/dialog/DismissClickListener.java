/*
 * Closes the owning SaveShareDialog by calling dismiss when the view it is attached to is clicked.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final SaveShareDialog owner;

    DismissClickListener(SaveShareDialog dialog) 
    {
        this.owner = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        this.owner.dismiss();
    }
}
