/*
 * Builds a no-title dialog that asks the user to call or to email, and reports the user's choice
 * through a CallEmailListener. The constructor inflates and styles the whole layout and wires four
 * click handlers, each a small class holding this dialog. The email buttons go through
 * dismissAndNotify (positive), the call button reports secondary, and the close icon reports
 * dismiss. onCreate runs when the dialog is first shown and sizes the window to 90% of the screen
 * width. Callers switch between the two-button row and the email-only row through the public
 * container fields.
 */
package com.selverel.myshadecore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.utils.DeviceInfo;

public final class CallEmailDialog extends Dialog
{
	/**
	 * May be null. Every handler checks it, so the dialog still closes when nothing is listening.
	 */
	public CallEmailListener listener;
	
	public boolean storeOpen = false;
	
	View masterContainer;
	public View bothContainer;
	public View onlyEmailContainer;
	
	public TextView mainMessage;
	TextView secondaryMessage;
	
	MyShadeUIButton onlyEmailButton;
	MyShadeUIButton bothEmailButton;
	MyShadeUIButton bothCallButton;
	MyShadeUIButton closeButton;
	
	public CallEmailDialog(Context context)
	{
		super(context);
		
		// getDimension returns a pixel float that is truncated to an int. That is why text sizes
		// are later applied with COMPLEX_UNIT_PX rather than sp.
		int descriptionTextSize = (int) getContext().getResources().getDimension(R.dimen.call_email_description_text_size);
		
		int secondaryTextSize = (int) getContext().getResources().getDimension(R.dimen.call_email_secondary_text_size);
		
		
		int masterVPadding = (int) getContext().getResources().getDimension(R.dimen.call_email_master_layout_v_padding);
		
	
		int bothButtonHPadding = (int)getContext().getResources().getDimension(R.dimen.call_email_buttons_h_padding);
		
		int twoButtonsHeight = (int) getContext().getResources().getDimension(R.dimen.call_email_two_buttons_height);
		
		int dialogWidth = DeviceInfo.getScreenWidth();
		
		int closeIconSize = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_close_icon_size);
		int closeIconPadding = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_close_icon_padding);

		TypedValue outValue = new TypedValue();
		// Reads a dimen resource as a raw float through TypedValue, so the value is used as a
		// line-spacing multiplier rather than a pixel size.
		getContext().getResources().getValue(R.dimen.generic_text_line_spacing, outValue, true);
		float lineSpacingMultiplier =  outValue.getFloat();
		
				
		// requestWindowFeature must come before setContentView. Android throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_call_email);
		
		masterContainer = findViewById(R.id.call_email_master_container);
		
		bothContainer = findViewById(R.id.call_email_both_container);
				
		onlyEmailContainer = findViewById(R.id.call_email_only_email_container);
		// The dialog starts with the two-button row visible and the email-only row gone. Callers
		// swap them through the public container fields.
		onlyEmailContainer.setVisibility(View.GONE);
				
		
		mainMessage = (TextView) findViewById(R.id.call_email_main_message);
		mainMessage.setLineSpacing(0, lineSpacingMultiplier);
		mainMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
		mainMessage.setTypeface(FontLoader.getBookFont());
		mainMessage.setTextColor(Color.BLACK);
		mainMessage.setText(getContext().getString(R.string.call_email_main_messsage_store_open));
		// Top padding on the main message and bottom padding on the secondary message frame the
		// two texts as one block.
		mainMessage.setPadding(0, masterVPadding, 0, 0);
		
		secondaryMessage = (TextView) findViewById(R.id.call_email_secondary_message);
		secondaryMessage.setLineSpacing(0, lineSpacingMultiplier);
		secondaryMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSize);		
		secondaryMessage.setTypeface(FontLoader.getBookFont(), Typeface.ITALIC);
		secondaryMessage.setTextColor(Color.BLACK);
		secondaryMessage.setText(getContext().getString(R.string.call_email_secondary_messsage));
		secondaryMessage.setPadding(0, 0, 0, masterVPadding);
		
		onlyEmailButton = (MyShadeUIButton) findViewById(R.id.call_email_only_email_button);
		onlyEmailButton.setText(getContext().getString(R.string.call_email_button_email));
		
		onlyEmailButton.setOnClickListener(new CallEmailOnlyEmailListener(this));
		
		bothEmailButton = (MyShadeUIButton) findViewById(R.id.call_email_both_email_button);
		// Gives the email button in the pair the selected look. The call button keeps its default
		// state.
		bothEmailButton.applySelectedState();
		bothEmailButton.setText(getContext().getString(R.string.call_email_button_email));
		bothEmailButton.setOnClickListener(new CallEmailBothEmailListener(this));
		
		bothCallButton = (MyShadeUIButton) findViewById(R.id.call_email_both_call_button);
		bothCallButton.setText(getContext().getString(R.string.call_email_button_call));
		bothCallButton.setOnClickListener(new CallEmailCallListener(this));
		
		// The close button is found by the id save_share_close, so dialog_call_email must contain
		// a view with that id.
		closeButton = (MyShadeUIButton) findViewById(R.id.save_share_close);
		// The close button is a square of closeIconSize pixels. The cast on its layout params
		// below needs a LinearLayout parent, or it throws ClassCastException.
		closeButton.setButtonSize(closeIconSize, closeIconSize);
		Drawable removeImage = ContextCompat.getDrawable(getContext(), R.drawable.remove_white);
		// The same drawable serves both the normal and the selected state, so the icon does not
		// change when pressed.
		closeButton.setDrawables(removeImage, removeImage);
		
		((LinearLayout.LayoutParams) closeButton.getLayoutParams()).setMargins(0, closeIconPadding, 0, 0);		
		closeButton.setOnClickListener(new CallEmailCloseListener(this));
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Multiplying before dividing keeps integer precision. For example, a 1080 px screen gives
		// 1080 * 9 / 10 = 972 px.
		int width = DeviceInfo.getScreenWidth() * 9 / 10;
		
		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		Window window = getWindow();
		// Copying the current attributes first keeps everything except the width and height
		// overridden below.
		lParams.copyFrom(window.getAttributes());
		lParams.width = width;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lParams);
		// A transparent window background removes the default dialog frame, so only the layout's
		// own backgrounds show.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		// Only outside touches are blocked. The dialog stays cancelable, so the back key can still
		// close it without any listener callback.
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * onPositiveAction fires for both email buttons, onSecondaryAction for call, and
	 * onDismissAction for the close icon.
	 */
	public static interface CallEmailListener
	{
		public void onPositiveAction();
		public void onSecondaryAction();
		public void onDismissAction();
	}
	
	/**
	 * Dismisses first, so the dialog is already closing when the positive callback runs.
	 */
	public final void dismissAndNotify()
	{
		dismiss();
		
		if(listener != null)
		{
			listener.onPositiveAction();
		}
	}
	
	/**
	 * Returns longString with only the first match of substring styled by the bold font's style.
	 * For example, "Call us now" with "us" spans indices 5 to 7. When there is no match, the text
	 * comes back unstyled. An empty substring yields a zero-length span at 0.
	 */
	public static SpannableString applyStyleSpan(String longString, String substring)
	{
		SpannableString sBuilder = new SpannableString(longString);

		if (longString.contains(substring))
		{
			// The span takes the style flags reported by the loaded bold typeface, so a typeface
			// whose style is NORMAL adds no emphasis.
			StyleSpan span = new StyleSpan(FontLoader.getBoldFont().getStyle());
			sBuilder.setSpan(span, longString.indexOf(substring), longString.indexOf(substring) + substring.length(), 0);
		}	
		
		return sBuilder;
	}
}
