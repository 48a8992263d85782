/*
 * Wraps a WebView and a ProgressBar, inflated from a layout on a white background. The WebView is
 * set up for JavaScript, uncached loads and pinch zoom, and its page events go to a
 * LoadingWebViewClient built with this view. Callers load content through getWebView.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selverel.myshadecore.R;

public class WebViewWithLoading extends RelativeLayout {
	WebView webView;
	ProgressBar progressBar;

	public WebViewWithLoading(Context context) {
		super(context);
		init();
	}

	public WebViewWithLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebViewWithLoading(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		setBackgroundColor(0xffffffff);
		
		// Inflation must come before the findViewById calls, which look for the layout's children
		// inside this view.
		LayoutInflater.from(getContext()).inflate(R.layout.webview_loading, this);
		
		webView = (WebView)findViewById(R.id.webview_loading_content);
		progressBar = (ProgressBar)findViewById(R.id.webview_loading_progress);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE sends each load to the network instead of reusing cached responses.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Built-in zoom enables pinch gestures, and setDisplayZoomControls(false) hides the
		// on-screen zoom buttons.
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);
		// A wide viewport with overview mode lays a page out at its declared width and zooms out
		// so it fits on first load.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	
		// The client is built with this view, which gives it access to the package-private webView
		// and progressBar fields.
		webView.setWebViewClient(new LoadingWebViewClient(this));
	}
	
	public WebView getWebView() {
		return webView;
	}
}
