package com.selverel.myshadecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * GPUImageView which attempts to fit within the bounds of the measurements while keeping aspect
 */
public class AutoFitGPUImageView extends FrameLayout {
    
    static final String				TAG = AutoFitGPUImageView.class.getSimpleName();
    
    public GPUImageView gpuImageView;
    
    /**
     * last image width
     * Used to determine if the image has changed in size
     */
    int imageWidth;
    /**
     * last image height
     * Used to determine if the image has changed in size
     */
    int imageHeight;
    
    public AutoFitGPUImageView(final Context context, final AttributeSet a_attrs) {
        
        super(context, a_attrs);
        
        gpuImageView = new GPUImageView(getContext());
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        
        final FrameLayout.LayoutParams 	params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        
        addView(gpuImageView, params);
        
        // -1 means no image; fitToImage does nothing until a bitmap with a positive size is set.
        imageWidth = -1;
        imageHeight = -1;
        
    }
    
    
    /**
     * Sets GPUImage filter
     */
    public void setFilter(GPUImageFilter filter) {
        gpuImageView.setFilter(filter);
    }

    /**
     * Sets bitmap (GPU memory is cleared first)
     * @param bitmap
     */
    public void setImage(Bitmap bitmap) {
        
        gpuImageView.getGPUImage().deleteImage();
        gpuImageView.setImage(bitmap);
        
        // A null bitmap resets the size to -1, so later measures leave the inner view's size
        // untouched.
        if(bitmap == null) {
        	imageWidth = -1;
            imageHeight = -1;
        } else {
        	imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }

        fitToImage();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // fitToImage reads getMeasuredWidth and getMeasuredHeight, so this pass must come first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // update to fit bitmap
        fitToImage();

        // measure again now that the gpuImageView is good
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

        
    //---------------------------------------
    // Helpers
    //---------------------------------------
    
    private void fitToImage() {
        
        if(imageWidth <= 0 || imageHeight <= 0 || getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return;
        }
        
        double widthScale = (double)getMeasuredWidth()/(double)imageWidth;
        double heightScale = (double)getMeasuredHeight()/(double)imageHeight;
        
        // The smaller ratio fits the whole image inside the view. Example: measured 1080x1200,
        // image 2000x1000 gives scales 0.54 and 1.2, so the view becomes 1080x540. The int cast
        // truncates, which can lose a pixel.
        double scale = Math.min(widthScale, heightScale);
        
        int newWidth = (int)(imageWidth * scale);
        int newHeight = (int)(imageHeight * scale);
        
        // LayoutParams are changed in place without requestLayout. The new size takes effect on
        // the next measure, which onMeasure runs right after this.
        gpuImageView.getLayoutParams().width = newWidth;
        gpuImageView.getLayoutParams().height = newHeight;
        
    }
    
}
