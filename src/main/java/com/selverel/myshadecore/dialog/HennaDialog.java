/*
 * Builds a no-title dialog with one message, one wide action button and a close icon. The
 * constructor inflates and styles every view, and onCreate, which runs on first show, sizes the
 * window to 90% of the screen width and makes its background transparent. The close icon dismisses
 * through HennaCloseListener. The action button has no handler until a caller passes one to
 * setHennaButtonListener.
 */
package com.selverel.myshadecore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.widget.MyShadeTextView;
import com.selverel.utils.DeviceInfo;

public final class HennaDialog extends Dialog {

	View masterContainer;
	View buttonContainer;
	MyShadeTextView mainMessage;

	MyShadeUIButton hennaButton;
	MyShadeUIButton closeButton;

	public HennaDialog(Context context) {
		super(context);

		int descriptionTextSize = (int) getContext().getResources().getDimension(R.dimen.call_email_description_text_size);
		
		int vPadding = (int) getContext().getResources().getDimension(R.dimen.henna_dialog_v_padding);

		int bothButtonHPadding = (int) getContext().getResources().getDimension(R.dimen.henna_dialog_both_button_h_padding);

		int twoButtonsHeight = (int) getContext().getResources().getDimension(R.dimen.henna_dialog_two_buttons_height);

		int dialogWidth = DeviceInfo.getScreenWidth();

		// Half of 2.5 is not used here; the button width is the screen width divided by 2.5. For
		// example, 1080 px gives 432 px.
		int buttonWidth = (int) (dialogWidth / 2.5);

		int closeIconSize = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_close_icon_size);
		int closeIconPadding = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_close_icon_padding);

		TypedValue outValue = new TypedValue();
		getContext().getResources().getValue(R.dimen.generic_text_line_spacing, outValue, true);
		float lineSpacingMultiplier = outValue.getFloat();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_henna);

		masterContainer = findViewById(R.id.henna_master_container);

		buttonContainer = findViewById(R.id.henna_button_container);
		// Equal top and bottom padding set the vertical gap around the action button.
		buttonContainer.setPadding(0, vPadding, 0, vPadding);
		
		mainMessage = (MyShadeTextView) findViewById(R.id.henna_main_message);
		mainMessage.setLineSpacing(0, lineSpacingMultiplier);
		mainMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
		mainMessage.setTypeface(FontLoader.getBookFont());
		mainMessage.setTextColor(Color.BLACK);
		// Only top padding is applied here; the gap below the message comes from the button
		// container's top padding.
		mainMessage.setPadding(0, vPadding, 0, 0);
		
		String mainMessageText = getContext().getString(R.string.henna_main_messsage);
		mainMessage.setText(mainMessageText);
		

		hennaButton = (MyShadeUIButton) findViewById(R.id.henna_button);
		// The single button is as wide as two buttons plus the gap between them. For example, with
		// a 432 px button width and a 20 px gap, it is 432 * 2 + 20 = 884 px.
		hennaButton.setButtonSize((buttonWidth * 2) + bothButtonHPadding, twoButtonsHeight);
		hennaButton.setText(getContext().getString(R.string.henna_button));

		closeButton = (MyShadeUIButton) findViewById(R.id.henna_close);
		closeButton.setButtonSize(closeIconSize, closeIconSize);
		Drawable removeImage = ContextCompat.getDrawable(getContext(), R.drawable.remove_white);
		closeButton.setDrawables(removeImage, removeImage);

		((LinearLayout.LayoutParams) closeButton.getLayoutParams()).setMargins(0, closeIconPadding, 0, 0);
		closeButton.setOnClickListener(new HennaCloseListener(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Multiplies before dividing, so a 1080 px screen gives 972 px.
		int width = DeviceInfo.getScreenWidth() * 9 / 10;

		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		Window window = getWindow();
		lParams.copyFrom(window.getAttributes());
		lParams.width = width;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Only outside touches are ignored; the back key can still cancel the dialog.
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * hennaButton is assigned in the constructor, so this can be called any time after
	 * construction. A later call replaces the earlier handler.
	 */
	public final void setHennaButtonListener(View.OnClickListener listener)
	{
		hennaButton.setOnClickListener(listener);
	}
	
}
