/*
 * Crop screen. The constructor inflates its layout, sets the crop image view to a custom aspect
 * ratio, sizes the bottom bar and description text, and wires the next and back buttons to
 * listener classes built around this view. setCropImage reapplies the ratio and loads a new
 * bitmap. The CropListener stored through setCropViewListener is not called in this class.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.Dimens;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.utils.DeviceInfo;

/**
 * Crop screen. The crop box is locked to the screen width : Dimens.slidingPanelMaxHeight ratio, with back and
 * next buttons below the description text.
 */
public class CropView extends RelativeLayout {

    public interface CropListener {
		public void onCropped(Bitmap croppedImage);
        void onBack();
	}

    public void setCropViewListener(CropView.CropListener listener) {
        this.cropListener = listener;
    }

	/**
	 * Package-visible and null until setCropViewListener runs.
	 */
	CropListener cropListener;
	
    CropImageView  cropImage;

    MyShadeUIButton nextButton;
    MyShadeUIButton backButton;

    TextView description;

    /**
     * Alias of this, set before the button listeners are built from it.
     */
    CropView self;

    public CropView(Context context, AttributeSet a_attrs) {

        super(context, a_attrs);

        // Sized the same way as the adjust screen: float dimensions are cast to int pixels, and
        // the bottom bar height is shared through Dimens.bottomMenuNavigationHeight.
        final int   textSize = (int) getResources().getDimension(R.dimen.crop_view_description_text_size);
        final int   buttonHeight = Dimens.bottomMenuNavigationHeight;
        final int   buttonPadding = (int) getResources().getDimension(R.dimen.crop_view_button_horizontal_padding);
        final int   descriptionHeight = (int) getResources().getDimension(R.dimen.crop_view_description_text_content_height);
        final float descriptionLineSpacing;

        {
            // The line-spacing dimen is a bare float, used as the multiplier passed to
            // setLineSpacing.
            TypedValue outValue = new TypedValue();
            getResources().getValue(R.dimen.generic_text_line_spacing, outValue, true);
            descriptionLineSpacing = outValue.getFloat();
        }

        self = this;

        //---------------------------------------
        // setup background
        //---------------------------------------

        this.setBackgroundColor(Color.WHITE);

        //---------------------------------------
        // Super views
        //---------------------------------------

        // inflate
        LayoutInflater.from(getContext()).inflate(R.layout.layout_virtualmakeover_cropview, this);

        // image
        cropImage = (CropImageView) findViewById(R.id.virtualmakeover_cropview_image);
        cropImage.setCropMode(CropImageView.CropImageViewAspectMode.CUSTOM);
        // A custom ratio keeps the crop box at the screen width : slidingPanelMaxHeight proportion, whatever
        // the size of the loaded image.
        cropImage.setCustomRatio(DeviceInfo.getScreenWidth(), Dimens.slidingPanelMaxHeight);
        cropImage.setBackgroundColor(0xFFEEEEEE);

        //---------------------------------------
        // Buttons
        //---------------------------------------

        {
            LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.virtualmakeover_cropview_bottom_container);
            final ViewGroup.LayoutParams params = bottomContainer.getLayoutParams();
            // Setting the height on the existing params works because this runs before the first
            // layout pass.
            params.height = buttonHeight;
        }

        // description text
        {

            description = (TextView) findViewById(R.id.virtualmakeover_cropview_description);
            description.setTypeface(FontLoader.getBookFont());
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            description.setGravity(Gravity.CENTER);
            description.setLineSpacing(0.0f, descriptionLineSpacing);

            final ViewGroup.LayoutParams params = description.getLayoutParams();
            params.height = descriptionHeight;

        }

        // Next gets its padding on the left and back on the right. Only back is put in its
        // selected state, as the adjust screen does for its consultation button.
        nextButton = (MyShadeUIButton) findViewById(R.id.virtualmakeover_cropview_next);
        nextButton.setupButtonForSize(MyShadeUIButton.ButtonSize.HALF_WIDTH);
        nextButton.setText(getResources().getString(R.string.virtualmakeover_crop_next));
        nextButton.setOnClickListener(new CropViewCropClickListener(self));
        nextButton.setPadding(buttonPadding, 0, 0, 0);

        backButton = (MyShadeUIButton) findViewById(R.id.virtualmakeover_cropview_back);
        backButton.applySelectedState();
        backButton.setupButtonForSize(MyShadeUIButton.ButtonSize.HALF_WIDTH);
        backButton.setText(getResources().getString(R.string.virtualmakeover_crop_back));
        backButton.setOnClickListener(new CropViewCloseClickListener(self));
        backButton.setPadding(0, 0, buttonPadding, 0);

    }

    //---------------------------------------
    // Modifiers
    //---------------------------------------

    public void setCropImage(final Bitmap bitmap) {
        // The ratio is set again before the bitmap, reading the screen width afresh rather than
        // reusing the constructor's value. For example, a 1080px-wide screen with
        // slidingPanelMaxHeight 720 gives a 1080:720, that is 3:2, crop box.
        this.cropImage.setCustomRatio(DeviceInfo.getScreenWidth(), Dimens.slidingPanelMaxHeight);
        this.cropImage.setImageBitmap(bitmap);
    }

}
