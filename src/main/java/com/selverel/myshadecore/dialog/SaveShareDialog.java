/*
 * Builds a no-title dialog with a row of save and share icon buttons, a close icon, and a hidden
 * result icon and message. The constructor stores the context and calls initLayout, which creates
 * one MyShadeUIDisableButton for each SaveShareOption, tags it with that option, and gives it its
 * own ShareClickListener on this dialog. onCreate, which runs on first show, only sizes the window
 * to full width and makes its background transparent. enableOptions re-enables the two save
 * buttons, which are kept as fields for that purpose.
 */
package com.selverel.myshadecore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.button.MyShadeUIDisableButton;
import com.selverel.myshadecore.helper.FontLoader;

public final class SaveShareDialog extends Dialog
{
	/**
	 * Public and never assigned here; callers set it to receive the chosen SaveShareOption.
	 */
	public SaveShareListener listener;
	
	LinearLayout optionsContainer;
	MyShadeUIButton closeButton;

	ImageView resultImage;
	TextView resultMessage;
	
	public MyShadeUIDisableButton saveProfileButton;
	MyShadeUIDisableButton saveDeviceButton;
	
	Context context;
	
	public SaveShareDialog(Context context) 
	{
		super(context);
		// This must be assigned before initLayout, because the loop there creates buttons with
		// this context.
		this.context = context;
		
		initLayout();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		Window window = getWindow();
		lParams.copyFrom(window.getAttributes());
		lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		setCanceledOnTouchOutside(false);
	}
	
	private void initLayout()
	{
		// Runs from the constructor, before any content is set, so the window feature request is
		// still allowed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_save_share);
		
		int buttonSize = (int) getContext().getResources().getDimension(R.dimen.save_share_dialog_button_size);
		int buttonPadding = (int) getContext().getResources().getDimension(R.dimen.save_share_dialog_button_padding);
		int containerPadding = (int) getContext().getResources().getDimension(R.dimen.save_share_dialog_container_padding);
		
		int closeIconSize = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_close_icon_size);
		int closeIconPadding = (int) getContext().getResources().getDimension(R.dimen.generic_dialog_close_icon_padding);
		
		int resultIconSize = (int) getContext().getResources().getDimension(R.dimen.save_share_dialog_result_icon_size);
		int resultMessageSize = (int) getContext().getResources().getDimension(R.dimen.save_share_dialog_result_message_size);
		int resultMessagePadding = (int) getContext().getResources().getDimension(R.dimen.save_share_dialog_result_message_padding);
		int resultMessageMinHeight = (int) getContext().getResources().getDimension(R.dimen.save_share_dialog_result_message_min_height);

		optionsContainer = (LinearLayout) findViewById(R.id.save_share_options_container);
		optionsContainer.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);
		
		// Buttons are added in enum declaration order, so reordering SaveShareOption reorders the
		// icons on screen.
		for(SaveShareOption saveShareOption : SaveShareOption.values())
		{
			MyShadeUIDisableButton button = new MyShadeUIDisableButton(context);
			// The tag is the option itself, so a handler can read which option a button stands for
			// from the clicked view.
			button.setTag(saveShareOption);
			button.setButtonSize(buttonSize, buttonSize);
			button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
			
			Drawable image = ContextCompat.getDrawable(getContext(), saveShareOption.imagePath);
			Drawable selectedImage = ContextCompat.getDrawable(getContext(), saveShareOption.selectedImagePath);
			
			button.setDrawables(image, selectedImage);
			// The selected icon also serves as the blocking drawable, so a blocked button looks
			// like a pressed one.
			button.setBlockingDrawable(selectedImage);
			button.setOnClickListener(new ShareClickListener(this));
			
			// Each option appears once in values(), so both fields are set after construction, and
			// enableOptions cannot hit a null.
			if(saveShareOption == SaveShareOption.SAVE_PROFILE)
			{
				saveProfileButton = button;
			}
			else if(saveShareOption == SaveShareOption.SAVE_DEVICE)
			{
				saveDeviceButton = button;
			}
			
			optionsContainer.addView(button);
		}
		
		closeButton = (MyShadeUIButton) findViewById(R.id.save_share_close);
		closeButton.setButtonSize(closeIconSize, closeIconSize);
		
		Drawable removeImage = ContextCompat.getDrawable(getContext(), R.drawable.remove_white);
		
		closeButton.setDrawables(removeImage, removeImage);
		
		((LinearLayout.LayoutParams) closeButton.getLayoutParams()).setMargins(0, closeIconPadding, 0, 0);
		
		closeButton.setOnClickListener(new DismissClickListener(this));
		
		resultImage = (ImageView) findViewById(R.id.save_share_result_image);
		resultImage.getLayoutParams().height = resultIconSize;
		resultImage.getLayoutParams().width = resultIconSize;
		// INVISIBLE, unlike GONE, keeps the image's space in the layout, so showing a result later
		// does not change the dialog height.
		resultImage.setVisibility(View.INVISIBLE);
		
		resultMessage = (TextView) findViewById(R.id.save_share_result_message);
		resultMessage.setTypeface(FontLoader.getBoldFont());
		resultMessage.setTextColor(ContextCompat.getColor(context, R.color.menu_white));
		resultMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultMessageSize);
		// The minimum height reserves room for the message while it is invisible or short.
		resultMessage.setMinHeight(resultMessageMinHeight);
		resultMessage.setPadding(resultMessagePadding, 0, resultMessagePadding, 0);
		resultMessage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only the two save buttons are re-enabled; the share buttons are left as they are.
	 */
	public final void enableOptions()
	{
		saveProfileButton.setDisabled(false);
		saveDeviceButton.setDisabled(false);
	}
	
	public enum SaveShareOption
	{
		/**
		 * Each constant pairs a normal and a selected drawable resource id for its icon.
		 */
		SHARE_FACEBOOK(R.drawable.save_share_facebook, R.drawable.save_share_facebook_selected),
		SHARE_INSTAGRAM(R.drawable.save_share_instagram, R.drawable.save_share_instagram_selected),
		SHARE_MESSAGING(R.drawable.save_share_message, R.drawable.save_share_message_selected),
		SHARE_OTHER(R.drawable.save_share_other, R.drawable.save_share_other_selected),
		
		SAVE_PROFILE(R.drawable.save_share_profile, R.drawable.save_share_profile_selected),
		SAVE_DEVICE(R.drawable.save_share_phone, R.drawable.save_share_phone_selected);
		
		public int imagePath;
		public int selectedImagePath;
		
		SaveShareOption(int _imagePath, int _selectedImagePath)
		{
			imagePath = _imagePath;
			selectedImagePath = _selectedImagePath;
		}
	}
	
	/**
	 * Declares the callback for a chosen option. Nothing in this class calls it directly.
	 */
	public interface SaveShareListener
	{
		public void onOptionSelected(SaveShareOption shareOption);
	}
}
