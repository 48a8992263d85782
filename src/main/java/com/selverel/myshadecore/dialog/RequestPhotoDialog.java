/*
 * Shows a bottom-anchored sheet with gallery, camera and cancel options, and reports the tapped
 * option to a RequestPhotoListener. Unlike the other dialogs, all setup happens in onCreate, so
 * the views do not exist until the dialog is first shown. Each option's tag holds an index into
 * RequestPhotoChoice's choices. The single onClick maps that index back to a choice, calls the
 * matching callback, then dismisses.
 */
package com.selverel.myshadecore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;

public final class RequestPhotoDialog extends Dialog implements View.OnClickListener {
	/**
	 * Kept for the color and drawable lookups in onCreate. It is the same context passed to the
	 * Dialog constructor.
	 */
	Context context;
	public RequestPhotoListener listener;

	LinearLayout optionsContainer;
	LinearLayout firstOptionsRow;

	TextView galleryOption;
	TextView cameraOption;
	TextView cancelOption;

	public RequestPhotoDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is still legal here because setContentView has not yet been called on this window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_request_photo);

		int containerHeight = (int) getContext().getResources().getDimension(R.dimen.request_photo_dialog_container_height);
		
		int textSize = (int) getContext().getResources().getDimension(R.dimen.request_photo_dialog_text_size);

		// find views
		optionsContainer = (LinearLayout) findViewById(R.id.upload_photo_options_container);
		// Changes the height in the existing layout params. The dialog is not laid out yet, so no
		// requestLayout is needed.
		optionsContainer.getLayoutParams().height = containerHeight;

		firstOptionsRow = (LinearLayout) findViewById(R.id.upload_photo_options_first_2);

		galleryOption = (TextView) findViewById(R.id.upload_photo_gallery);
		
		galleryOption.setTextColor(ContextCompat.getColorStateList(context, R.drawable.text_blue_white));
		
		galleryOption.setText(R.string.virtualmakeover_from_gallery);
		galleryOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		galleryOption.setBackground(ContextCompat.getDrawable(context, R.drawable.upload_photo_round_rectangle_top));
		
		
		// Each tag is its choice value minus one, because CHOICES lists the constants in value
		// order. GALLERY (2) gets tag 1, and CHOICES[1] is GALLERY. Reordering CHOICES would break
		// this mapping.
		galleryOption.setTag(RequestPhotoChoice.GALLERY - 1);
		galleryOption.setOnClickListener(this);

		cameraOption = (TextView) findViewById(R.id.upload_photo_camera);
		cameraOption.setTextColor(ContextCompat.getColorStateList(context, R.drawable.text_blue_white));
		cameraOption.setText(R.string.virtualmakeover_from_camera);
		cameraOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		cameraOption.setBackground(ContextCompat.getDrawable(context, R.drawable.upload_photo_round_rectangle_bottom));
		
		
		cameraOption.setTag(RequestPhotoChoice.CAMERA - 1);
		cameraOption.setOnClickListener(this);

		cancelOption = (TextView) findViewById(R.id.upload_photo_cancel);

		cancelOption.setTextColor(ContextCompat.getColorStateList(context, R.drawable.text_blue_white));
		cancelOption.setText(R.string.virtualmakeover_from_cancel);
		cancelOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		cancelOption.setBackground(ContextCompat.getDrawable(context, R.drawable.upload_photo_round_rectangle));
		
		cancelOption.setTag(RequestPhotoChoice.CANCEL - 1);
		cancelOption.setOnClickListener(this);

		int width = WindowManager.LayoutParams.MATCH_PARENT;

		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		Window window = getWindow();
		// Anchors the window at the screen bottom, and the slide animation below makes it rise
		// from there.
		window.setGravity(Gravity.BOTTOM);
		lParams.copyFrom(window.getAttributes());
		lParams.width = width;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lParams.windowAnimations = R.style.SlideFromBottomAnimation;
		window.setAttributes(lParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public final void onClick(View v) {
		// With no listener, a tap does nothing and the dialog stays open.
		if (listener != null) {
			// The unboxing cast works because every view wired to this handler gets an Integer tag
			// above.
			int index = (Integer) v.getTag();
			int option = RequestPhotoChoice.getChoices()[index];
			switch (option) {
			case RequestPhotoChoice.GALLERY:
				listener.onGalleryChosen();
				break;
			case RequestPhotoChoice.CAMERA:
				listener.onCameraChosen();
				break;
			case RequestPhotoChoice.CANCEL:
				listener.onCancelChosen();
				break;
			}

			// Dismissal comes after the callback, so the listener runs while the dialog is still
			// showing.
			dismiss();
		}
	}

	static final class RequestPhotoChoice {
		public static final int CAMERA = 1;
		public static final int GALLERY = 2;
		public static final int CANCEL = 3;

		/**
		 * Each constant sits at index value minus one: CAMERA at 0, GALLERY at 1 and CANCEL at 2.
		 */
		private static final int[] CHOICES = new int[] { CAMERA, GALLERY, CANCEL };

		public static int[] getChoices() {
			// Returns a copy, so a caller cannot change the shared order that the tags depend on.
			return CHOICES.clone();
		}

		protected RequestPhotoChoice() {
		}
	}

	public static interface RequestPhotoListener {
		public abstract void onGalleryChosen();

		public abstract void onCameraChosen();

		public abstract void onCancelChosen();
	}
}
