/*
 * Builds a reusable no-title dialog that shows one description text with one action button, plus a
 * close icon. The constructor inflates the layout and sets sizes, so the setters can be used right
 * after construction. onCreate, which runs on first show, applies the background, padding,
 * centering and window size. Because of that, gravity set before the first show is overwritten by
 * centerDescription. Callers fill the dialog through the setters and clear it with reset before
 * reusing it.
 */
package com.selverel.myshadecore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeDescriptionButton;
import com.selverel.myshadecore.button.MyShadeUIButton;

public final class MyShadeGenericDialog extends Dialog
{
	MyShadeDescriptionButton descriptionButton;
	/**
	 * This field is public so callers can change the close button, for example by replacing its
	 * click handler.
	 */
	public MyShadeUIButton closeButton;
	
	public MyShadeGenericDialog(Context context)
	{
		super(context);
		
		int descriptionTextSize = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_description_text_size);
		int closeIconSize = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_close_icon_size);
		int closeIconPadding = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_close_icon_padding);
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_my_shade_generic);
		
		descriptionButton = (MyShadeDescriptionButton) findViewById(R.id.my_shade_generic_dialog_content);
		// The size was truncated to whole pixels above and is handed over as a pixel value.
		descriptionButton.setDescriptionTextSizeComplexPX(descriptionTextSize);
		
		closeButton = (MyShadeUIButton) findViewById(R.id.generic_close);
		closeButton.setButtonSize(closeIconSize, closeIconSize);
		Drawable removeImage = ContextCompat.getDrawable(getContext(), R.drawable.remove_white);
		closeButton.setDrawables(removeImage, removeImage);
		((LinearLayout.LayoutParams) closeButton.getLayoutParams()).setMargins(0, closeIconPadding, 0, 0);
		
		closeButton.setOnClickListener(new MyShadeGenericCloseListener(this));
		
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// get resources
		TypedValue outValue = new TypedValue();
		getContext().getResources().getValue(R.dimen.generic_text_line_spacing, outValue, true);
		float lineSpacingMultiplier =  outValue.getFloat();
		
		int containerMargin = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_container_margin);
		int customButtonWidth = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_custom_button_width);
		int customButtonHeight = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_custom_button_height);
		
		// set up dialog
		descriptionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dialog_background));
		
		// This runs on every first show, so centered text is the default even if a caller set
		// another gravity earlier.
		centerDescription();
		descriptionButton.descriptionView.setLineSpacing(0, lineSpacingMultiplier);
		
		
		// The same margin surrounds the description. The button gets side and bottom padding but
		// no top padding, so the description's bottom padding separates them.
		descriptionButton.setDescriptionPadding(containerMargin, containerMargin, containerMargin, containerMargin);
		descriptionButton.button.setPadding(containerMargin, 0, containerMargin, containerMargin);
		
		descriptionButton.button.setButtonSize(customButtonWidth, customButtonHeight);
		
		// The window spans the full screen width, unlike the 90% width of the call-email and Henna
		// dialogs.
		int width = WindowManager.LayoutParams.MATCH_PARENT;
		
		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		Window window = getWindow();
		lParams.copyFrom(window.getAttributes());
		lParams.width = width;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Clears the text, the button label and the button's handler before the dialog is filled again.
	 */
	public final void reset()
	{
		descriptionButton.setDescriptionText("");
		descriptionButton.setButtonText("");
		// Passing null removes the previous handler, so a reused dialog does not fire a stale
		// action.
		descriptionButton.setButtonOnClickListener(null);
	}

	public final void centerDescription()
	{
		descriptionButton.setDescriptionGravity(Gravity.CENTER);
	}
	
	public final void setDescriptionText(String description)
	{
		descriptionButton.setDescriptionText(description);
	}

	/**
	 * This overload keeps style spans, such as the bold range built by
	 * CallEmailDialog.applyStyleSpan.
	 */
	public final void setDescriptionText(SpannableString text)
	{
		descriptionButton.setDescriptionText(text);
	}
	
	public final void setButtonText(String buttonText)
	{
		descriptionButton.setButtonText(buttonText);
	}
	
	public final void setButtonOnClickListener(View.OnClickListener listener)
	{
		descriptionButton.setButtonOnClickListener(listener);
	}
}
