/*
 * A layout inflated from layout_barcode_scanner_ui that holds a message text, a frame image and a
 * close button; every constructor runs the same initViews setup. The close button's
 * CancelClickListener calls the EventListener set here. setCameraPreview registers an
 * OverlayPreviewCallback, which moves the frame image onto the preview's framing rectangle once
 * the preview is sized and makes the three views visible.
 */
package com.selverel.myshadecore.barcode;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.FontLoader;

public class MyShadeBarcodeUIOverlay extends RelativeLayout
{
    public interface EventListener
    {
        public void onCloseRequested();
    }
    /**
     * Read by CancelClickListener when the close button is clicked, so it must be set before then.
     */
    EventListener eventListener;
    ImageView frameView;
    ImageView closeButton;
    TextView messageView;
    com.journeyapps.barcodescanner.CameraPreview cameraPreview;

    public void setEventListener(EventListener listener)
    {
        eventListener = listener;
    }


    public MyShadeBarcodeUIOverlay(Context context)
    {
        super(context);
        initViews();
    }

    public MyShadeBarcodeUIOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public MyShadeBarcodeUIOverlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The dimension values are pixel values truncated to int.
     */
    private void initViews()
    {
        int closeButtonSize = (int)getContext().getResources().getDimension(R.dimen.barcode_scanning_close_button_size);
        int textSize = (int)getContext().getResources().getDimension(R.dimen.barcode_scanning_text_size);
        int textVPadding = (int)getContext().getResources().getDimension(R.dimen.barcode_scanning_text_v_padding);
        TypedValue typedValue = new TypedValue();
        // Reads generic_text_line_spacing as a raw float, resolving references, and uses it as a
        // line-height multiplier.
        getResources().getValue(R.dimen.generic_text_line_spacing, typedValue, true);
        float lineSpacing = typedValue.getFloat();

        // add views
        LayoutInflater.from(getContext()).inflate(R.layout.layout_barcode_scanner_ui, this);

        // text, frame
        messageView = (TextView) findViewById(R.id.barcode_scanner_ui_text);
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_white));
        messageView.setGravity(Gravity.CENTER);
        messageView.setLineSpacing(0, lineSpacing);
        messageView.setTypeface(FontLoader.getBoldFont());
        // The size is in pixels, matching getDimension.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        messageView.setPadding(0, 0, 0, textVPadding);
        {
            frameView = (ImageView) findViewById(R.id.barcode_scanner_ui_frame);
            frameView.setAdjustViewBounds(true);
        }

        // close button
        closeButton = (ImageView) findViewById(R.id.barcode_scanner_ui_close);
        closeButton.getLayoutParams().width = closeButtonSize;
        // The extra textVPadding in the height is taken back as top padding, so the icon keeps
        // closeButtonSize of room. For example, 48 + 16 gives 64 pixels, with 16 of them as
        // padding.
        closeButton.getLayoutParams().height = closeButtonSize + textVPadding;
        closeButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.remove_white_sharp));
        closeButton.setPadding(0, textVPadding, 0, 0);
        closeButton.setOnClickListener(new CancelClickListener(this));
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }

    /**
     * Each call registers one more OverlayPreviewCallback. The scanner calls this only when the
     * overlay or the preview has changed.
     */
    public void setCameraPreview(com.journeyapps.barcodescanner.CameraPreview camera)
    {
        cameraPreview = camera;
        camera.addStateListener(new OverlayPreviewCallback(this));
    }
}
