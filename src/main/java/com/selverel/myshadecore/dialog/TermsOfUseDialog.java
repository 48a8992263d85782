/*
 * Shows the terms of use page in a web view inside an untitled dialog sized from the screen. The
 * constructor inflates the layout and looks up the views. Then onCreate sizes them, loads the
 * page, wires the close button to TermsCloseListener and fits the window. Touches outside the
 * dialog do not close it.
 */
package com.selverel.myshadecore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.widget.WebViewWithLoading;
import com.selverel.utils.DeviceInfo;

public final class TermsOfUseDialog extends Dialog
{	
	MyShadeUIButton closeButton;
	WebViewWithLoading webView;
	
	public TermsOfUseDialog(Context context)
	{
	super(context);
	// This must run before setContentView or Android throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_terms_of_use);
	webView = (WebViewWithLoading)findViewById(R.id.terms_of_use_web_content);
	closeButton = (MyShadeUIButton)findViewById(R.id.terms_of_use_close);
	}

	@Override
	public final void onCreate(Bundle bundle)
	{
	super.onCreate(bundle);
    // The dialog is three quarters of the screen height and nine tenths of its width, using
    // integer division: a 1920 x 1080 screen gives 1440 x 972.
    int totalHeight = 3 * DeviceInfo.getScreenHeight() / 4;
    int totalWidth = 9 * DeviceInfo.getScreenWidth() / 10;
    int closeIconSize = (int)getContext().getResources().getDimension(R.dimen.terms_dialog_close_icon_size);
    int closeIconPadding = (int)getContext().getResources().getDimension(R.dimen.terms_dialog_close_icon_padding);
	webView.getWebView().loadUrl("https://brand.example/terms-use");
	// The web view gets the height left over after the close button and its top padding, so both
	// fit within totalHeight.
	webView.getLayoutParams().height = (totalHeight - (closeIconSize + closeIconPadding));

    closeButton.setButtonSize(closeIconSize, closeIconSize);
    Drawable closeIcon = ContextCompat.getDrawable(getContext(), R.drawable.remove_white);
    closeButton.setDrawables(closeIcon, closeIcon);
    closeButton.setPadding(0, closeIconPadding, 0, 0);
	closeButton.setOnClickListener(new TermsCloseListener(this));
    
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	Window window = getWindow();
	// Copying the current attributes keeps the window's other settings, so only the width and
	// height change.
	lp.copyFrom(window.getAttributes());
	lp.width = totalWidth;
	lp.height = totalHeight;
	window.setAttributes(lp);
	window.setBackgroundDrawableResource(android.R.color.transparent);	
	setCanceledOnTouchOutside(false);
	}
}
