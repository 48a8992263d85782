/*
 * Mask-editing screen. It inflates its layout and pairs a bitmap view for the photo with a
 * MaskPaintView for the mask, attaching both to one MatrixSync. setImages loads a photo and
 * optional mask and picks the draw mode. setDrawMode and setMode switch the mask view between
 * outline, paint, erase and clear. updateZoom sets zoom limits from the image and view sizes
 * whenever both are known. The brush and erase size menus and the try-on and consultation buttons
 * hand their taps to listener classes built around this view.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.transform.MatrixSync;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.MatrixImageView;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.Dimens;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.drawable.FreehandDrawable;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.utils.DeviceInfo;

public class AdjustView extends RelativeLayout {

	public interface AdjustmentListener {
		public void onAdjusted(Bitmap maskBitmap, Bitmap imageBitmap);
		public void onCancel();
	}
	/** The activity that hosts the adjust screen opens the consultation for its button. */
	public interface ConsultationListener {
		void onConsultationRequested();
	}
    public AdjustmentListener adjustmentListener;
    public boolean maskTouched;
    public boolean maskAdjusted;
	public void setOnAdjustmentActionListener(AdjustmentListener listener) {
		this.adjustmentListener = listener;
	}

    MyShadeUIButton tryOnButton;
    MyShadeUIButton consultationButton;

    public boolean enabled = false;

    public boolean busy = false;
	
    AdjustSwatchSizeMenu brushMenu;
    AdjustSwatchSizeMenu eraseMenu;

    /**
     * Displays image
     */
    public BitmapView imageView;

    /**
     * Displays mask and listens to draw events
     */
    public MaskPaintView maskView;
    
    /**
     * Controls the matrix for display and mask
     */
    MatrixSync 		maskController;

    /**
     * Main text
     */
    TextView		descriptionView;

    public AdjustView(Context context, AttributeSet a_attrs) {
        super(context, a_attrs);
        
    	// Resource dimensions come back as float pixels and the casts drop any fraction. Text size
    	// is later set in PX units so it is not scaled a second time.
    	final int 	textSize = (int) getResources().getDimension(R.dimen.adjust_view_description_text_size);
    	final int 	buttonHeight = Dimens.bottomMenuNavigationHeight;
    	final int   descriptionHeight = (int) getResources().getDimension(R.dimen.adjust_view_description_text_content_height);
    	final float descriptionLineSpacing;
    	
    	{
	    	// The line-spacing dimen holds a plain float, read with getFloat and used as the
	    	// multiplier in setLineSpacing(0, multiplier).
	    	TypedValue outValue = new TypedValue();
	    	getResources().getValue(R.dimen.generic_text_line_spacing, outValue, true);
	    	descriptionLineSpacing = outValue.getFloat();
    	}
    	
        //---------------------------------------
        // setup background
        //---------------------------------------

        this.setBackgroundColor(Color.WHITE);
    	
        //---------------------------------------
        // Super views 
        //---------------------------------------
        
        // inflate
        LayoutInflater.from(getContext()).inflate(R.layout.layout_virtualmakeover_adjustview, this);
        
        // image
        imageView = (BitmapView) findViewById(R.id.virtualmakeover_adjustview_image);
        imageView.touchEnabled = false;
        imageView.scaleMode = 3;
        imageView.setBackgroundColor(0xFFDDDDDD);

        maskView = (MaskPaintView) findViewById(R.id.virtualmakeover_adjustview_mask);
        maskView.scaleMode = 3;
        maskView.setMinTouches(2);

        // Both views are attached to one controller. updateZoom later walks its entries to give
        // each view the same minimum zoom, and sets the maximum through the controller.
        maskController = new MatrixSync();
        maskController.attach(imageView);
        maskController.attach(maskView);

        //---------------------------------------
        // Buttons
        //---------------------------------------

        {
            LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.virtualmakeover_adjustview_bottom_container);
            final ViewGroup.LayoutParams params = bottomContainer.getLayoutParams();
            // Changing the params object in place is enough because the constructor runs before
            // the first layout pass. The bar height is shared with CropView through
            // Dimens.bottomMenuNavigationHeight.
            params.height = buttonHeight;
        }

        // description text
        {

            descriptionView = (TextView) findViewById(R.id.virtualmakeover_adjustview_description);
            descriptionView.setTypeface(FontLoader.getBookFont());
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            descriptionView.setGravity(Gravity.CENTER);
            descriptionView.setLineSpacing(0.0f, descriptionLineSpacing);

            final ViewGroup.LayoutParams params = descriptionView.getLayoutParams();
            params.height = descriptionHeight;

        }

        // Runs after inflation because setupButtons finds the buttons by id in the inflated
        // layout.
        setupButtons();

        // brush menu
        {
            brushMenu = (AdjustSwatchSizeMenu) findViewById(R.id.virtualmakeover_adjustview_draw_mask_swatches);
            Drawable normalIcon = ContextCompat.getDrawable(getContext(), R.drawable.adjustview_brush);
            Drawable selectedIcon = ContextCompat.getDrawable(getContext(), R.drawable.adjustview_brush_deactivated);
            brushMenu.setMenuIcons(normalIcon, selectedIcon);
            brushMenu.setExpanded(false);
            brushMenu.setMenuOptionClickListener(new BrushMenuClickListener(this));
            brushMenu.setOnOptionSelectedListener(new BrushSizeSelectedListener(this));
            // Unlike the erase menu, the brush menu's main button is switched to its selected
            // drawable set, and its listener is fired once at start.
            brushMenu.setMenuButtonShouldUseSelectedSet(true);
            // start with the medium brush selected
            if (brushMenu.optionListener != null) {
                brushMenu.optionListener.onOptionSelected(AdjustSwatchSizeMenu.SwatchSize.SIZE_MEDIUM);
            }
        }
        // erase menu
        {
            eraseMenu = (AdjustSwatchSizeMenu) findViewById(R.id.virtualmakeover_adjustview_erase_mask_swatches);
            Drawable normalIcon = ContextCompat.getDrawable(getContext(), R.drawable.adjustview_erase);
            Drawable selectedIcon = ContextCompat.getDrawable(getContext(), R.drawable.adjustview_erase_deactivated);
            eraseMenu.setMenuIcons(normalIcon, selectedIcon);
            // The erase menu starts collapsed, with no preset size and no
            // setMenuButtonShouldUseSelectedSet call.
            eraseMenu.setExpanded(false);
            eraseMenu.setMenuOptionClickListener(new EraseMenuClickListener(this));
            eraseMenu.setOnOptionSelectedListener(new EraseSizeSelectedListener(this));
        }
        
      //---------------------------------------
        
        setDrawMode(DrawMode.OUTLINE);
    }

    /**
     * Reads ConsultationUserData at call time. When the consultation is completed, the
     * consultation button is hidden, and try-on is widened to full width with its padding cleared.
     * Otherwise both stay half width, try-on padded on the right and consultation on the left.
     */
    public final void setupButtons() {

        final int padding = (int) getResources().getDimension(R.dimen.adjust_view_button_horizontal_padding);

        tryOnButton = (MyShadeUIButton) findViewById(R.id.virtualmakeover_adjustview_tryon);
        tryOnButton.applyNormalState();
        tryOnButton.setupButtonForSize(MyShadeUIButton.ButtonSize.HALF_WIDTH);
        tryOnButton.setText(getResources().getString(R.string.virtualmakeover_adjust_try_on));
        tryOnButton.setOnClickListener(new TryOnClickListener(this));
        tryOnButton.setPadding(0, 0, padding, 0);

        consultationButton = (MyShadeUIButton) findViewById(R.id.virtualmakeover_adjustview_consultation);
        consultationButton.applySelectedState();
        consultationButton.setupButtonForSize(MyShadeUIButton.ButtonSize.HALF_WIDTH);
        consultationButton.setText(getResources().getString(R.string.virtualmakeover_adjust_consultation));
        consultationButton.setOnClickListener(new ConsultationClickListener(this));
        consultationButton.setPadding(padding, 0, 0, 0);
        
        if (ConsultationUserData.getUserData().completed) {
            consultationButton.setVisibility(View.GONE);
            tryOnButton.setupButtonForSize(MyShadeUIButton.ButtonSize.FULL_WIDTH);
            tryOnButton.applyNormalState();
            tryOnButton.setPadding(0, 0, 0, 0);
        }

    }



    //---------------------------------------
    //	Modifiers
    //---------------------------------------
	
	public final void setImages(final Bitmap image, final Bitmap mask, final int defaultColor) {

        // The bitmap goes to imageView first because updateZoom reads it back from there. image
        // must be non-null since its size is read at once, and the mask is resized to that size
        // before any mask is set.
        imageView.setBitmap(image);
		// defaultColor is the color the mask is drawn with
		maskView.resizeMask(image.getWidth(), image.getHeight());
		maskView.setMaskColor(defaultColor);
		maskView.setBlurPercentage(0.33f);
		
		// May return early if this view has not been laid out yet; onSizeChanged runs it again
		// then.
		updateZoom();
		
		// A null mask means drawing starts from an empty ALPHA_8 bitmap of the image's size in
		// PAINT mode; a supplied mask is shown as given in ERASE mode.
		if(mask == null) {
            updatingMask = true;
            
			// no mask given: start from a blank 8-bit mask of the image's size
			final Bitmap blank = BitmapUtils.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ALPHA_8);
            updatingMask = false;
			maskView.setMask(blank);
			setDrawMode(DrawMode.PAINT);

        } else {
            updatingMask = false;
			maskView.setMask(mask);
			setDrawMode(DrawMode.ERASE);

        }

    }

    /** Brush diameter on screen for a swatch size of the brush and erase menus. */
    static float brushSizeFor(int swatchSize) {
        // Any value other than large or small, including unknown ones, falls to the 24dp default.
        // For example, SIZE_LARGE gives dpToPixels(48), twice the medium width and four times the
        // small.
        switch (swatchSize) {
            case AdjustSwatchSizeMenu.SwatchSize.SIZE_LARGE: return DeviceInfo.dpToPixels(48);
            case AdjustSwatchSizeMenu.SwatchSize.SIZE_SMALL: return DeviceInfo.dpToPixels(12);
            default: return DeviceInfo.dpToPixels(24);
        }
    }

    //---------------------------------------
    //	Draw Mode enum
    //---------------------------------------

	static final class DrawMode {
        protected DrawMode() {}

		/**
		 * Draws an outline which follows a touch 
		 */
		public static final int OUTLINE	= 1;

		/**
		 * Freehand paint
		 */
		public static final int PAINT = 2;

		/**
		 * Freehand erase
		 */
		public static final int ERASE = 3;

		/**
		 * Clears the image and the mask
		 */
		public static final int CLEAR = 4;

		private static final int[] VALUES = new int[]{OUTLINE, PAINT, ERASE, CLEAR};

		public static int[] values() {
			return VALUES.clone();
		}
	}
    //---------------------------------------
	//	Touch Mode enum
    //---------------------------------------

    static final class Mode {
        /**
         * Touch mode is kept apart from draw mode: only its two values reach maskView.setIsErase,
         * and OUTLINE and CLEAR never change it.
         */
        protected Mode() {}
		public static final int PAINT = 1;
		public static final int ERASE = 2;

		private static final int[] VALUES = new int[]{PAINT, ERASE};

		public static int[] values() {
			return VALUES.clone();
		}
	}

	/**
	 * 
	 * Keeps track of current mode for touch events
	 */
	int mode;
	
	/**
	 * Current draw mode
	 */
	int drawMode;
	
	private void setMode(final int to)
	{
		switch(to)
		{
		case Mode.PAINT:
			maskView.setIsErase(false);
			break;
		case Mode.ERASE:
			maskView.setIsErase(true);
			break;
		// Unknown values leave the mask view's erase flag as it was but are still stored in mode.
		default:
			break;
		}

		this.mode = to;
	}
	
	/**
	 * True while a mask is being loaded
	 */
	boolean updatingMask;
	
	/**
	 * Hides the mask view, then shows it again as the given draw mode needs
	 * @param to
	 */
	void setDrawMode(final int to)
	{
		// CLEAR and unrecognised values leave the mask view GONE, though drawMode still records
		// them.
		this.maskView.setVisibility(View.GONE);
		
		switch(to)
		{
		case DrawMode.OUTLINE:
			this.maskView.setVisibility(View.VISIBLE);
			this.maskView.setDrawOutline(true);
			{
				// Resetting the path drops the last traced outline. OUTLINE does not call setMode,
				// so the erase flag keeps its previous value.
				final FreehandDrawable freehand = this.maskView.outlineDrawable;
				freehand.path.reset();
				freehand.invalidateSelf();
			}
			break;
		case DrawMode.PAINT:
			this.maskView.setVisibility(View.VISIBLE);
			this.maskView.setDrawOutline(false);
			setMode(Mode.PAINT);
			break;
		case DrawMode.ERASE:
			this.maskView.setVisibility(View.VISIBLE);
			this.maskView.setDrawOutline(false);
			setMode(Mode.ERASE);
			break;
		case DrawMode.CLEAR:
			// Clearing drops the image and shrinks the mask to 0x0; setImages resizes the mask
			// again from the next image.
			this.imageView.setDrawable(null);
			this.maskView.resizeMask(0, 0);
			break;
		default:
			break;
		}
		
		this.drawMode = to;
	}


    //---------------------------------------
    // Measurement + Event overrides
    //---------------------------------------

	private void updateZoom() {
		
		// Both sizes must be known. If the view is not laid out or has no bitmap, this returns
		// without touching zoom, and onSizeChanged or the next setImages retries.
		if (this.imageView.getWidth() <= 0 || this.imageView.getHeight() <= 0) {
			return;
		}
		
		final Bitmap image = this.imageView.getBitmap();
		if (image == null) {
			return;
		}
		
		// scale the image up so we can zoom in on it
		final float scale = Math.max((float) this.imageView.getWidth()/(float)image.getWidth(), (float) this.imageView.getHeight()/(float)image.getHeight());
		// scale is the fill factor: the larger of the width and height ratios, so the image covers
		// the view. For example, a 1080x1920 view and a 540x720 image give ratios 2.0 and 2.667.
		// That makes scale 2.667, the minimum zoom 1.333 and the maximum 5.333.
		final float min = scale * 0.5f;
		
		if (min == 0.0f) {
			throw new IllegalArgumentException("Zoom factor cannot be 0");
		}
		// Entries whose view reference returns null are skipped. The minimum is set per view,
		// while the maximum goes through the controller.
		for (int i = 0; i < this.maskController.entries.size(); i++) {
			final MatrixImageView view = this.maskController.entries.get(i).view.get();
			if (view != null) {
				view.setMinZoom(min);
			}
		}
		this.maskController.applyMaxZoom(2.0f * scale);
		
	}

    /**
     * Reruns updateZoom when this view's size changes, covering images that were set before the
     * first layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	
        super.onSizeChanged(w, h, oldw, oldh);

        // update the zoom
        updateZoom();
    }
}
