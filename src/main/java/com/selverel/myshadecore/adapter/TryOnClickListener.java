package com.selverel.myshadecore.adapter;

import android.view.View;

/*
     * Listener that handles the click of the try on button.
     */
final class TryOnClickListener implements View.OnClickListener
{
    final ProfileListAdapter adapter;

    TryOnClickListener(ProfileListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        // Shade mode's try-on button. Unlike the looks-mode buttons, no analytics event is sent
        // here.
        this.adapter.actionListener.onProductClicked((Integer) v.getTag());
    }
}
