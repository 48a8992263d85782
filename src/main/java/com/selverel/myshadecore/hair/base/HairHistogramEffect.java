/*
 * Drives two-stage hair recoloring. The intensity mask filter maps each pixel's gray level through
 * the user and target lookup textures to a target color, then the mean-color filter stretches
 * contrast around a blended mean. setImage supplies the mask, the histogram setters upload lookup
 * bitmaps via JNI, and checkIntensities turns color and shine values into uniforms.
 */
package com.selverel.myshadecore.hair.base;

import android.graphics.Bitmap;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.Preconditions;
import com.selverel.myshadecore.capture.filter.IntensityMaskFilter;
import com.selverel.myshadecore.capture.filter.MeanColorFilter;
import com.selverel.myshadecore.data.HairHistogramData;
import com.selverel.myshadecore.nativelink.HairColorJNI;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class HairHistogramEffect extends HairEffectBase {
    protected HairHistogramData userHistogram, targetHistogram;
    protected IntensityMaskFilter intensityFilter;
    protected MeanColorFilter meanColorFilter;

    public HairHistogramEffect(){
        intensityFilter = new IntensityMaskFilter();
        meanColorFilter = new MeanColorFilter();
        intensityFilter.addTarget(meanColorFilter, 0);
        filterGroup.addFilter(new GPUImageFilter());//dummy filters
        filterGroup.addFilter(new GPUImageFilter());
        filterGroup.addFilter(intensityFilter);
        filterGroup.addFilter(meanColorFilter);
        filterGroup.rotated = true;
        userHistogram = targetHistogram = null;
        hasTarget = false;
    }

    @Override
    public final void reset(){
        // Matches the filter constructors' defaults, except that the mean color becomes black
        // instead of mid gray.
        intensityFilter.setIntensity(.8f);
        intensityFilter.setHasMask(false);
        intensityFilter.setThirdBitmap(null);
        intensityFilter.setBitmap(null);

        meanColorFilter.setMeanColor(0,0,0);
        meanColorFilter.setAmount(1);
        meanColorFilter.setHasMask(false);
        userHistogram = targetHistogram = null;
        hasTarget = false;
    }

    @Override
    public final void setImage(Bitmap inputBitmap){
        // Both stages use this bitmap as their mask; hasMask switches each shader from base-image
        // alpha to this bitmap's alpha.
        intensityFilter.setSecondBitmap(inputBitmap);
        intensityFilter.setHasMask(true);

        meanColorFilter.setSecondBitmap(inputBitmap);
        meanColorFilter.setHasMask(true);
    }

    @Override
    public final void checkIntensities(float colorIntensity, float shineIntensity){
        super.checkIntensities(colorIntensity, shineIntensity);
        final float userMeanR, userMeanG, userMeanB;
        // Means are 0..255 and are scaled to 0..1 for the shader; mid gray stands in when there is
        // no histogram.
        if(userHistogram != null) {
            userMeanR = userHistogram.meanR / 255.0f;
            userMeanG = userHistogram.meanG / 255.0f;
            userMeanB = userHistogram.meanB / 255.0f;
        }else{
            userMeanR = userMeanG = userMeanB = 0.5f;
        }

        // override intensities to zero if no target color is available
        if (!hasTarget) {
            // Zero intensities make both shader mixes return their input unchanged, and the
            // blended mean then equals the user mean.
            colorIntensity = 0;
            shineIntensity = 0;
        }

        final float targetMeanR, targetMeanG, targetMeanB;
        if(targetHistogram != null) {
            targetMeanR = targetHistogram.meanR / 255.0f;
            targetMeanG = targetHistogram.meanG / 255.0f;
            targetMeanB = targetHistogram.meanB / 255.0f;
        }else{
            targetMeanR = targetMeanG = targetMeanB = 0.5f;
        }


        // linearly blend between a minimum (user) and maximum (target) color value by amount
        final float blendedR = userMeanR * (1.f - colorIntensity) + targetMeanR * colorIntensity;
        // Example: user red 0.2, target red 0.8 and intensity 0.25 give 0.2*0.75 + 0.8*0.25 =
        // 0.35.
        final float blendedG = userMeanG * (1.f - colorIntensity) + targetMeanG * colorIntensity;
        final float blendedB = userMeanB * (1.f - colorIntensity) + targetMeanB * colorIntensity;

        // Color sets both the target-color mix and the mean blend; shine only sets how much of the
        // contrast stretch is mixed in.
        intensityFilter.setIntensity(colorIntensity);
        meanColorFilter.setMeanColor(blendedR, blendedG, blendedB);
        meanColorFilter.setAmount(shineIntensity);
    }

    @Override
    public final void setUserHistogram(HairHistogramData userHistogram) {
        // Unlike a missing target, a missing or uninitialized user histogram is an error.
        if (userHistogram == null || !userHistogram.isInitialized())
            throw new RuntimeException("User histogram cannot be null or unintialized");
        // With zero pixels no lookup is uploaded and any earlier one stays, but the histogram is
        // still kept for its means.
        if (userHistogram.totalPixels > 0) {
            // upload the user histogram as a 256x1 lookup bitmap
            Preconditions.checkState(userHistogram.chistogram.length == 256, "Histogram C size must be 256");
            Bitmap bitmap = BitmapUtils.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
            HairColorJNI.jniProcessUserHistogramToBitmap(bitmap, userHistogram.chistogram, userHistogram.totalPixels);
            this.intensityFilter.setThirdBitmap(bitmap);
        }
        this.userHistogram = userHistogram;
    }

    @Override
    public final void setTargetHistogram(HairHistogramData targetHistogram) {
        // The earlier target lookup and histogram stay in place; only hasTarget drops, which
        // zeroes both intensities in checkIntensities.
        if (targetHistogram == null || !targetHistogram.isInitialized()) {
            hasTarget = false;
            return;
        }

        // upload the target histograms as a 256x2 lookup bitmap
        Preconditions.checkState(targetHistogram.chistogram.length == 256, "Histogram C size must be 256");
        Preconditions.checkState(targetHistogram.rhistogram.length == 256, "Histogram R size must be 256");
        Preconditions.checkState(targetHistogram.ghistogram.length == 256, "Histogram G size must be 256");
        Preconditions.checkState(targetHistogram.bhistogram.length == 256, "Histogram B size must be 256");
        // In a two-row texture, y 0.25 and 0.75 hit the row centers. The shader reads row 0 to map
        // its percent index to a gray bucket and row 1 for that bucket's target color.
        Bitmap bitmap = BitmapUtils.createBitmap(256, 2, Bitmap.Config.ARGB_8888);
        HairColorJNI.jniProcessTargetColorHistogramToBitmap(bitmap, targetHistogram.rhistogram,
                targetHistogram.ghistogram, targetHistogram.bhistogram, targetHistogram.chistogram,
                targetHistogram.totalPixels);
        this.intensityFilter.setBitmap(bitmap);

        this.targetHistogram = targetHistogram;
        this.hasTarget = true;
    }
}
