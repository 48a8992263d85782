/*
 * This builds a hair effect from a solid 200x100 photo and a solid mask, with user and target
 * histograms taken through the native histogram call. The effect's filter group is set on an
 * AutoFitGPUImageView sized 400x300. The test checks that the capture callback receives a 400x200
 * bitmap, which is the 2:1 photo fitted to the view's width rather than the view's full 300
 * height.
 */
package com.selverel.myshadecore.hair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.selverel.myshadecore.data.HairHistogramData;
import com.selverel.myshadecore.nativelink.HairColorJNI;
import com.selverel.myshadecore.widget.AutoFitGPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HairEffectCaptureTest {

    /** The hair histogram of a photo under a mask, as the app takes it from the adjusted photo. */
    private static HairHistogramData histogram(Bitmap mask, Bitmap photo) {
        // Fills the allocated red, green, blue and grey histogram arrays and a three-value mean
        // through the native call. The call's return value becomes totalPixels.
        HairHistogramData data = HairHistogramData.allocate();
        int[] mean = new int[3];
        data.totalPixels = HairColorJNI.jniCreateHistogramFromImage(mask, photo, data.rhistogram,
                data.ghistogram, data.bhistogram, data.chistogram, mean);
        data.meanR = mean[0];
        data.meanG = mean[1];
        data.meanB = mean[2];
        return data;
    }

    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The steps of the try-on's setHairColor and requestShadeBitmaps, on the view it shows. */
    @Test
    public void shadeOnPhotoIsCapturedAtTheFittedViewSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoFitGPUImageView view = new AutoFitGPUImageView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 300));
        Bitmap photo = filled(0xff604020);
        Bitmap mask = filled(0xff000000);

        HairEffect effect = new HairEffect();
        // The effect is set up in a fixed order: reset, mask image, user histogram, target
        // histogram, then intensities. Only after that is the filter group handed to the view.
        effect.reset();
        effect.setImage(mask);
        effect.setUserHistogram(histogram(mask, photo));
        effect.setTargetHistogram(histogram(mask, filled(0xffa03010)));
        effect.checkIntensities(0.6f, 0.45f);
        view.setImage(photo);
        view.setFilter(effect.getFilterGroup());
        final Bitmap[] captured = new Bitmap[1];
        // The callback stores the bitmap in a one-element array, because a lambda can only capture
        // effectively final locals.
        effect.enableCapture(bitmap -> captured[0] = bitmap);
        view.gpuImageView.requestRender();
        // Idling the main looper lets the requested render, and the capture it delivers, run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("no capture delivered", captured[0]);
        assertEquals(400, captured[0].getWidth());
        assertEquals(200, captured[0].getHeight());
    }
}
