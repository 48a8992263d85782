/*
 * Base for hair effects that own a GPU filter chain, exposed through getFilterGroup, plus an
 * optional capture filter appended to that chain. Subclasses fill the chain and implement the
 * image and histogram setters. initCapture must run before enableCapture for a capture to be
 * armed.
 */
package com.selverel.myshadecore.hair.base;

import android.graphics.Bitmap;

import com.selverel.libs.util.Preconditions;
import com.selverel.myshadecore.capture.CaptureFilter;
import com.selverel.myshadecore.data.HairHistogramData;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.FilterChain;

abstract public class HairEffectBase {
    public final static String TAG = HairEffectBase.class.getSimpleName();
    protected FilterChain filterGroup= new FilterChain();
    protected CaptureFilter capture;
    protected boolean hasTarget;

    protected HairEffectBase(){

    }

    abstract public void reset();

    abstract public void setImage(Bitmap inputBitmap);

    abstract public void setUserHistogram(final HairHistogramData userHistogram);

    abstract public void setTargetHistogram(final HairHistogramData targetHistogram);

    /**
     * Only values above 1 are rejected; negative values pass.
     */
    public void checkIntensities(final float color, final float shine){
        Preconditions.checkState(color <= 1.f, "Need to normalize color intensity");
        Preconditions.checkState(shine <= 1.f, "Need to normalize shine intensity");
    }

    public final GPUImageFilter getFilterGroup(){
        return filterGroup;
    }

    public final void enableCapture(CaptureFilter.CaptureListener listener){
        if (capture == null){
            new StringBuilder().append(getClass().getSimpleName()).append(" did not enable capture");
        } else {
            // The listener is set before raising the flag that the filter checks after its next
            // draw.
            capture.listener = listener;
            capture.captureRequested = true;
        }
    }

    public final void initCapture(){
        // The null check keeps repeated calls from appending a second capture filter to the chain.
        if (capture == null){
            capture = new CaptureFilter();
            filterGroup.addFilter(capture);
        }
    }
}
