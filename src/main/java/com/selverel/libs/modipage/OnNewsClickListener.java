/*
 * Opens the given URL with an ACTION_VIEW intent on click, starting it from the context of the
 * NewsAdapter the listener was made with; a click is ignored while that adapter returns no
 * context.
 */
package com.selverel.libs.modipage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a news item's URL in the browser.
 */
final class OnNewsClickListener implements View.OnClickListener {

    final NewsAdapter adapter;
    final String url;

    OnNewsClickListener(NewsAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        Context context = adapter.getContext();
        if (context != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
