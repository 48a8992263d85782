package com.selverel.myshadecore.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress bar of a WebViewWithLoading while a page loads. Links open in the same view.
 */
final class LoadingWebViewClient extends WebViewClient {
    private final WebViewWithLoading owner;

    LoadingWebViewClient(WebViewWithLoading owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        owner.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.progressBar.setVisibility(View.GONE);
    }
}
