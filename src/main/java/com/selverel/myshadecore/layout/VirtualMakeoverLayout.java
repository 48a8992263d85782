/*
 * A RelativeLayout that walks the user through getting a photo, cropping it, adjusting the hair
 * mask and previewing hair colors. transitionTo shows only the child views of the current
 * MakeoverState. A photo comes from the camera after a permission check, or from the gallery; both
 * results arrive through onSignal or onResult and end in setupCropImage. onCropped then starts
 * hair detection. onAdjusted stores the adjusted photo and mask in imageData and moves to
 * HAIR_COLORING, where setHairColor puts a HairEffect filter on the GPU image view.
 * restoreMakeover and restoreLook reload saved work from private app directories. Most view fields
 * and virtualMakeoverListener are used without null checks, so they must be set first.
 */
package com.selverel.myshadecore.layout;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selverel.libs.ImageCapture;
import com.selverel.libs.signal.LifecycleActivity;
import com.selverel.libs.signal.SignalBus;
import com.selverel.libs.hairdetector.HairMaskTask;
import com.selverel.libs.task.BackgroundTask;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.data.HairHistogramData;
import com.selverel.myshadecore.data.ImageData;
import com.selverel.myshadecore.data.MakeoverSaveData;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.dialog.RequestPhotoDialog;
import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.myshadecore.helper.ImageSharer;
import com.selverel.myshadecore.hair.HairEffect;
import com.selverel.myshadecore.hair.base.HairEffectBase;
import com.selverel.myshadecore.permissions.PermissionRequester;
import com.selverel.myshadecore.swatch.SwatchLoadingListener;
import com.selverel.myshadecore.widget.AdjustView;
import com.selverel.myshadecore.widget.AutoFitGPUImageView;
import com.selverel.myshadecore.widget.CropView;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.ImagePicker;
import com.selverel.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * This is the component that manages the lifecycle of the Virtual Makeover.
 */
public class VirtualMakeoverLayout extends RelativeLayout implements SignalBus.SignalListener, CropView.CropListener, ImageSharer.ShareBitmapProvider, AdjustView.AdjustmentListener, ImagePicker.ResultListener {

    public static final String TAG = VirtualMakeoverLayout.class.getSimpleName();

    public MyShadeUIButton backButton;
    public CropView cropView;
    public AutoFitGPUImageView autoFitImageView;
    public MyShadeUIButton saveShareButton;
    public AdjustView adjustView;
    public FrameLayout uploadLayout;

    /**
     * transitionTo sets this to true in every state except HAIR_COLORING. setSquareButtonsHide ORs
     * it with its own argument, so the flag can force the buttons hidden.
     */
    public boolean hideSquareButtons;
    /**
     * Cleared only in ADJUST_NEW_PHOTO and HAIR_COLORING; transitionTo sets it back to true on
     * every other transition.
     */
    public boolean hideAdjustButton;
    public boolean showsNavigationButtons;
    public boolean firstLaunch = true;
    /** Set by the activity once the hair mask has been adjusted for the current photo. */
    public boolean ready;
    public Bitmap uploadedImage;

    // Current state of the UI.
    public enum MakeoverState {UPLOAD_PHOTO, CROP_NEW_PHOTO, ADJUST_NEW_PHOTO, CONSULTATION, HAIR_COLORING}
    /**
     * Written only at the end of transitionTo, after the listener has been told about the new
     * state.
     */
    public MakeoverState curState;
    /**
     * Holds the oldState argument of the last transitionTo call, which is not always the state
     * that was current before it.
     */
    MakeoverState prevState;

    public int defaultMode;
    public int extraMode;
    public boolean restoring = false;

    // Image data
    ImageData imageData;
    /**
     * Non-null only after restoreLook. It keeps the photo that was current before the look was
     * loaded. getRefBitmap and getMaskBitmap prefer it, and setCurrentWorkingLookData(null)
     * switches back to it. setupCropImage clears it when a new photo arrives.
     */
    ImageData originalImageData;

    // GLSL Filters
    HairEffectBase hairColoring;
    /**
     * Held weakly so this view does not keep the activity alive. getActivity returns null when the
     * reference was never set or has been cleared.
     */
    public WeakReference<LifecycleActivity> activityRef;

    /**
     * The latest hair detection task, kept so that a back press can cancel it while it runs.
     */
    HairMaskTask asyncTask;

    boolean resumePending = false;


    /*
     * INNER CLASSES / INTERFACES:
     *******************************************************************************************************************
     *******************************************************************************************************************
     */

    /**
     * Inteface communicate to Activity
     */
    public interface VirtualMakeoverListener {
        void onMakeoverStateChanged(MakeoverState state);

        /**
         * Receives the adjusted photo when onAdjusted commits it in ADJUST_NEW_PHOTO.
         */
        void onCropImageSet(Bitmap image);

        void onBackRequested();

        void onShareRequested();

        /**
         * Fired by the hair adjust button and by onBack.
         */
        void onAdjustRequested();

        /**
         * Fired by setupCropImage once the new photo is on the crop screen and the state is
         * CROP_NEW_PHOTO.
         */
        void onCropConfirmed();

        /**
         * Fired when the camera or the gallery activity returns RESULT_CANCELED.
         */
        void onPhotoRequestCancelled();
    }

    public interface HairDetectionListener {
        void onHairDetectionStarted();

        void onHairDetectionFinished();
    }

    public interface ShadeCallback {
        /**
         * Without a hair effect, requestShadeBitmaps passes the plain photo as both image and
         * beforeMaskBitmap, with the default mask as the third argument.
         */
        void onShadeReady(Bitmap image, Bitmap beforeMaskBitmap, Bitmap afterMaskBitmap);
    }

    VirtualMakeoverListener virtualMakeoverListener;
    HairDetectionListener hairDetectionListener;
    SwatchLoadingListener swatchLoadingListener;
    /**
     * Set from ImagePicker.pickImage's return value and cleared when a result with the camera or
     * gallery request code comes back.
     */
    public boolean awaitingResult;
    public ImageSharer helper;


    /*
     * VIEW CONSTRUCTION:
     *******************************************************************************************************************
     *******************************************************************************************************************
     */

    public VirtualMakeoverLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }




    /*
     * PUBLIC METHODS:
     *******************************************************************************************************************
     *******************************************************************************************************************
     */

    public void setOnVirtualMakeoverListener(VirtualMakeoverListener listener) {
        virtualMakeoverListener = listener;
    }

    public void setOnHairDetectionListener(HairDetectionListener listener) {
        hairDetectionListener = listener;
    }

    public void setOnSwatchLoadingListener(SwatchLoadingListener listener) {
        swatchLoadingListener = listener;
    }


    /**
     * Builds a new HairEffect on each call, replacing any earlier one. The effect is fed the
     * current mask bitmap, the user's histogram and the target histogram, so imageData must
     * already hold a mask. The filter group is then set on the GPU view and a render is requested,
     * so the color shows without waiting for another redraw.
     */
    public void setHairColor(HairHistogramData hairHistogramData) {
        hairColoring = new HairEffect();
        hairColoring.reset();
        hairColoring.setImage(imageData.getDefaultMaskBitmap());
        hairColoring.setUserHistogram(imageData.getHistogram());
        hairColoring.setTargetHistogram(hairHistogramData);
        hairColoring.checkIntensities(0.6F, 0.45000002F);

        autoFitImageView.setFilter(hairColoring.getFilterGroup());
        autoFitImageView.gpuImageView.requestRender();
    }


    public MyShadeUIButton getSaveShareButton(){
        return saveShareButton;
    }


    /**
     * The buttons show only when both the argument and hideSquareButtons are false. For example,
     * hide=false with hideSquareButtons=true still hides both. Only a HAIR_COLORING transition
     * clears the flag.
     */
    public void setSquareButtonsHide(boolean hide){
        if(hide || hideSquareButtons) backButton.setVisibility(GONE);
        else backButton.setVisibility(VISIBLE);
        if(hide || hideSquareButtons) saveShareButton.setVisibility(GONE);
        else saveShareButton.setVisibility(VISIBLE);
    }

    public ImageData getImageData(){
        return imageData;
    }


    /**
     * Passing null drops the look. If a restore kept the earlier photo in originalImageData, that
     * photo becomes current again and is shown. originalImageData itself is not cleared.
     */
    public void setCurrentWorkingLookData(ProfileSaveData data) {
        workingLookData = data;
        if (data == null && originalImageData != null) {
            imageData = originalImageData;
            autoFitImageView.setImage(imageData.getBitmap());
        }
    }

    /**
     * Loads the look's photo and mask from the private directory named by dirPrefix; on an
     * IOException it returns with nothing changed. The crop view gets a crop-scaled copy, while
     * the adjust view gets the full image.
     */
    public final void restoreLook(final ProfileSaveData data) {
        File imagesDir = getContext().getDir(data.dirPrefix, Context.MODE_PRIVATE);
        Bitmap image;
        Bitmap mask;
        try{
            image = BitmapUtils.loadBitmap(new File(imagesDir, data.originalImage),
                    Bitmap.Config.ARGB_8888, BitmapUtils.getMaxDimension());
            mask = BitmapUtils.loadMask(new File(imagesDir, data.maskImage));
        } catch(IOException ex){
            return;
        }

        cropView.setCropImage(BitmapUtils.scaleForCrop(image));
        adjustView.setImages(image, mask, defaultMode);
        // Keeps the photo in use before the look so that getRefBitmap and
        // setCurrentWorkingLookData(null) can return to it.
        originalImageData = imageData;
        imageData = new ImageData(image);
        // When no mask loads, imageData has no default mask and the GPU view keeps showing its
        // previous image.
        if (mask != null) {
            imageData.setDefaultMaskBitmap(mask);
            autoFitImageView.setImage(image);
        }
        workingLookData = data;
    }



    /**
     * Shared end point for camera and gallery photos. A fresh ImageData replaces any restored
     * look, and originalImageData is dropped with it. Registering as the crop listener routes the
     * crop result to onCropped.
     */
    private void setupCropImage(Bitmap bitmap)
    {
        cropView.setCropImage(bitmap);
        imageData = new ImageData(bitmap);
        originalImageData = null;
        cropView.setCropViewListener(this);

        // A second photo taken while already cropping passes prevState through, so the earlier
        // previous state survives. For example, UPLOAD_PHOTO to crop, then another photo, still
        // leaves prevState as UPLOAD_PHOTO instead of CROP_NEW_PHOTO.
        if (curState == MakeoverState.CROP_NEW_PHOTO) {
            transitionTo(MakeoverState.CROP_NEW_PHOTO, prevState);
        } else {
            transitionTo(MakeoverState.CROP_NEW_PHOTO, curState);
        }

        virtualMakeoverListener.onCropConfirmed();
    }


    public MakeoverState getCurState() {
        return curState;
    }

    /** Drops the photo from the crop screen when the user goes back to the upload screen. */
    public void resetCrop() {
        cropView.setCropImage(null);
    }

    public MakeoverState getPrevState(){
        return prevState;
    }

    /**
     * Any IOException while loading the reference photo or mask returns before anything is
     * changed, including the color.
     */
    public final void restoreMakeover(final MakeoverSaveData data, LocaleManager.Region savedRegion) {
        if (data.workingProfileData != null) {
            File imagesDir = getContext().getDir(data.dirPrefix, Context.MODE_PRIVATE);
            Bitmap image;
            Bitmap mask;
            try{
                image = BitmapUtils.loadBitmap(new File(imagesDir, data.refImage),
                        Bitmap.Config.ARGB_8888, BitmapUtils.getMaxDimension());
                mask = BitmapUtils.loadMask(new File(imagesDir, data.maskImage));
            } catch(IOException ex){
                return;
            }
            // restoreLook then moves this reference photo into originalImageData, so getRefBitmap
            // returns it while the look is shown. If restoreLook fails to load, this reference
            // photo stays current and the method still goes on to the color step.
            imageData = new ImageData(image);
            imageData.setDefaultMaskBitmap(mask);
            restoreLook(data.workingProfileData);
        } else {
            File imagesDir = getContext().getDir(data.dirPrefix, Context.MODE_PRIVATE);
            Bitmap image;
            Bitmap mask;
            try{
                image = BitmapUtils.loadBitmap(new File(imagesDir, data.refImage),
                        Bitmap.Config.ARGB_8888, BitmapUtils.getMaxDimension());
                mask = BitmapUtils.loadMask(new File(imagesDir, data.maskImage));
            } catch(IOException ex){
                return;
            }
            // With no working look, the reference photo itself is shown, the same way restoreLook
            // shows a look.
            cropView.setCropImage(BitmapUtils.scaleForCrop(image));
            adjustView.setImages(image, mask, defaultMode);
            imageData = new ImageData(image);
            if (mask != null) {
                imageData.setDefaultMaskBitmap(mask);
                autoFitImageView.setImage(image);
            }
        }

        // A saved color is reapplied only when the saved region matches the current
        // LocaleManager.region; otherwise the photo stays unfiltered.
        if(data.swatchMasterData != null && LocaleManager.isSameRegion(savedRegion, LocaleManager.region)) {
            setHairColor(data.swatchMasterData.swatchData.hairColor.histogram);
        }
    }

    public ProfileSaveData workingLookData;

    public ProfileSaveData getCurrentWorkingLookData() {
        return workingLookData;
    }

    /**
     * While a restored look is shown this returns the photo from before the look, not the look's
     * own photo.
     */
    public Bitmap getRefBitmap() {
        return originalImageData != null ? originalImageData.getBitmap() : imageData.getBitmap();
    }

    public Bitmap getMaskBitmap() {
        return originalImageData != null ? originalImageData.getDefaultMaskBitmap() : imageData.getDefaultMaskBitmap();
    }

    
    public View getBackButton(){
        return backButton;
    }

    /**
     * Hiding the layout moves the GPU surface's top to twice the image view's bottom edge. For
     * example, top 100 and height 800 give 1800.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            // move the image view offscreen
            autoFitImageView.gpuImageView.setTop((autoFitImageView.getTop() + autoFitImageView.getHeight())*2);
        } else {
            // move the image view back onscreen
            autoFitImageView.gpuImageView.setTop(0);
        }
    }


    private static final String PROFILE_IMAGE_NAME = "my_shade_profile_image.png";


    /**
     * With no hair effect the callback runs at once, before this method returns. Otherwise capture
     * is enabled on the effect with a ProcessedBitmapCallback wrapping the caller's callback, and
     * a render is requested.
     */
    public final void requestShadeBitmaps(final ShadeCallback callback){
        if (hairColoring == null) {
            callback.onShadeReady(imageData.getBitmap(), imageData.getBitmap(), imageData.getDefaultMaskBitmap());
            return;
        }
        hairColoring.enableCapture(new ProcessedBitmapCallback(this, callback));
        autoFitImageView.gpuImageView.requestRender();
    }


    public final void showOptionsDialog() {
        RequestPhotoDialog dialog = new RequestPhotoDialog(getContext());
        dialog.listener = new MakeoverMenuListener(this);
        dialog.show();
    }

    /**
     * Uses the same pattern as AsyncPermissionCheck. One thread runs the camera permission request
     * and then a MaskCheckRunnable given its future and a HairMaskLoader. The activity reference
     * may be null if it was never set or has been cleared.
     */
    public final void launchCamera() {
        final HairMaskLoader onHasCameraMask = new HairMaskLoader(this);

        LifecycleActivity activity = (LifecycleActivity) getActivity();
        PermissionRequester permissionRequester = new PermissionRequester(activity, Manifest.permission.CAMERA);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(permissionRequester);
        executor.submit(new MaskCheckRunnable(this, future, onHasCameraMask));
        executor.shutdown();
    }

    public final void launchGallery() {
        // awaitingResult takes whatever pickImage returns.
        awaitingResult = ImagePicker.pickImage(getActivity(), this);
    }

    Activity getActivity()
    {
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }




    /**
     * Handles "onActivityResult", whose args are requestCode, resultCode and the Intent, and
     * "onBackPressed", whose args are an Integer array used as an out flag. Camera and gallery
     * request codes are checked separately. A camera capture that yields no bitmap shows an alert.
     * A gallery result with no URI calls onResult(null), which shows the bad-photo alert.
     */
    @Override
    public void onSignal(Object sender, Comparable<?> message, Object[] args) {
        if (message.equals("onActivityResult")) {
            int requestCode = SignalBus.toInt(args[0]);
            int resultCode = SignalBus.toInt(args[1]);
            Intent data = (Intent) args[2];
            if (requestCode == ImageCapture.requestCodeFor(this)) {
                awaitingResult = false;
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap capturedImage = new ImageCapture(this).handleResult(getActivity(), requestCode, resultCode, data);
                    if (capturedImage != null) {
                        AnalyticsTracker.trackTakeSelectPhoto("Camera");
                        setupCropImage(capturedImage);
                    } else {
                        UiUtils.showAlertDialog(getActivity(), R.string.dialogok_camera_fail_title, R.string.dialogok_camera_fail_message);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                   virtualMakeoverListener.onPhotoRequestCancelled();
                }
            }
            if (requestCode == ImagePicker.requestCodeFor(getActivity(), this)) {
                awaitingResult = false;
                if (resultCode == Activity.RESULT_OK) {
                    ImagePicker picker = new ImagePicker(getActivity(), this);
                    if (picker.activity == null) {
                        throw new NullPointerException("you didn't specify an activity when constructing a GalleryUtils object");
                    }
                    if (requestCode == picker.requestCode) {
                        // The picker is rebuilt with this layout as its listener, so the
                        // background LoadTask is created on a picker that points back here.
                        picker.listener = this;
                        picker.intent = data;
                        Uri uri = ImagePicker.getUriFromIntent(data);
                        if (uri == null) {
                            if (picker.logErrors) {
                                UiUtils.logError("error getting file");
                            }
                            if (picker.listener != null) {
                                picker.listener.onResult(null);
                            }
                        } else {
                            // Load the picked image in the background
                            picker.new LoadTask(uri).execute();
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    virtualMakeoverListener.onPhotoRequestCancelled();
                }
            }
        } else if(message.equals("onBackPressed")){
            Integer[] backPressed = (Integer[])args;
            // Only a detection task that exists and has not finished is cancelled. Writing 1 into
            // the first element tells the sender the back press was consumed; for example,
            // backPressed {0} becomes {1}.
            if (asyncTask != null && asyncTask.getStatus() != BackgroundTask.Status.FINISHED) {
                asyncTask.cancel(true);
                backPressed[0] = 1;
            }
        }
        if (message.equals("onResumeFully")) {

            if (resumePending) {
                resumePending = false;

            }
        }

        if(message.equals("onBackPressed")){
            Integer[] backPressed = (Integer[])args;
            if(backPressed[0]!=1){

                if(isShown()){

                }
            }
        }
    }

    @Override
    public final void onResult(String actualResult) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (TextUtils.isEmpty(actualResult)) {
                UiUtils.showAlertDialog(getActivity(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
                return;
            }
            Bitmap result1;
            // Check for web URL and return if no internet detected
            boolean isWebLink = actualResult.contains("http://") || actualResult.contains("https://") || actualResult.contains("ftp://");
            if (isWebLink && !DeviceInfo.isNetworkConnected()) {
                UiUtils.showAlertDialog(getActivity(), R.string.dialogok_needinternet_photo_title, R.string.dialogok_needinternet_photo_message);
                return;
            }

            try {
                result1 = ImageCapture.loadBitmap(actualResult, BitmapUtils.getMaxDimension());
            } catch (IOException ex) {
                UiUtils.showAlertDialog(getActivity(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
                return;
            } catch (OutOfMemoryError ex) {
                UiUtils.showAlertDialog(getActivity(), R.string.dialogok_nomem_photo_title, R.string.dialogok_nomem_photo_message);
                return;
            }

            if (result1 == null) {
                UiUtils.showAlertDialog(getActivity(), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
                return;
            }

            AnalyticsTracker.trackTakeSelectPhoto("Camera Roll");
            setupCropImage(result1);
        }
    }


    /**
     * Starts hair detection and keeps the task so a back press can cancel it. onHairDetectionStarted fires
     * right after the start, not when detection finishes.
     */
    @Override
    public final void onCropped(final Bitmap croppedImageBitmap) {
        // The cropped bitmap also goes to HairDetectorCallback, so the callback can use it when
        // the mask is ready.
        asyncTask = new HairMaskTask(croppedImageBitmap, new HairDetectorCallback(this, croppedImageBitmap));

        asyncTask.execute();

        if (hairDetectionListener != null) {
            hairDetectionListener.onHairDetectionStarted();
        }

        // Only the crop view is hidden here; curState stays CROP_NEW_PHOTO until something else
        // calls transitionTo.
        cropView.setVisibility(GONE);
    }

    @Override
    public final void onBack() {
        // The back callback asks the activity for adjustment, the same request the hair adjust
        // button sends.
        virtualMakeoverListener.onAdjustRequested();
    }

    @Override
    public final void onAdjusted(final Bitmap adjusted, final Bitmap mask) {

        // Only in ADJUST_NEW_PHOTO is the adjusted photo committed and the state advanced. In any
        // other state only the preview below is refreshed.
        if (curState == MakeoverState.ADJUST_NEW_PHOTO) {

            File imageDir = getContext().getDir("profile", Context.MODE_PRIVATE);
            File imageFile = new File(imageDir, PROFILE_IMAGE_NAME);

            virtualMakeoverListener.onCropImageSet(adjusted);
            imageData = new ImageData(adjusted);
            imageData.setDefaultMaskBitmap(mask);

            // Dropping the effect makes requestShadeBitmaps return the plain photo until
            // setHairColor builds a new effect for the new mask.
            if (hairColoring != null) {
                hairColoring = null;
            }
            // A plain GPUImageFilter shows the adjusted photo without any color.
            autoFitImageView.setFilter(new GPUImageFilter());
            adjustView.setVisibility(GONE);
            transitionTo(MakeoverState.HAIR_COLORING, curState);
            // Runs in the background after the transition.
            ThreadUtil.runInBackground(new SaveImagesTask(this));
        }

        // Runs in every state, so the GPU view always shows the latest adjusted image.
        autoFitImageView.setImage(adjusted);
        autoFitImageView.gpuImageView.requestRender();
    }

    @Override
    public final void onCancel() {
        virtualMakeoverListener.onBackRequested();
    }


 
    @Override
    public final Bitmap getShareBitmap() {
        // Returns element 0 of imageData's processed bitmaps, so that list must hold at least one
        // bitmap.
        return (Bitmap) imageData.getProcessedBitmaps().get(0);
    }


    @Override
    public final ArrayList<Bitmap> getShareBitmaps() {
        throw new RuntimeException("Unsupported operation");
    }


    /**
     * Hides every view and sets both hide flags first, so each case turns on only its own views.
     * CONSULTATION has no case and leaves everything hidden. The listener runs before curState
     * changes, so getCurState still returns the old state inside onMakeoverStateChanged.
     */
    public final void transitionTo(MakeoverState newState, MakeoverState oldState) {

        backButton.setVisibility(GONE);
        saveShareButton.setVisibility(GONE);
        adjustView.setVisibility(GONE);
        autoFitImageView.setVisibility(GONE);
        uploadLayout.setVisibility(GONE);
        cropView.setVisibility(GONE);

        hideAdjustButton = true;
        hideSquareButtons = true;

        if (virtualMakeoverListener != null) {
            virtualMakeoverListener.onMakeoverStateChanged(newState);
        }

        switch (newState) {

            case UPLOAD_PHOTO:
                uploadLayout.setVisibility(VISIBLE);
                break;

            case CROP_NEW_PHOTO:
                cropView.setVisibility(VISIBLE);
                break;

            case ADJUST_NEW_PHOTO:
                backButton.setVisibility(VISIBLE);
                hideAdjustButton=false;
                adjustView.setVisibility(VISIBLE);
                break;

            case HAIR_COLORING: //After detection and before hair color has been chosen
                backButton.setVisibility(VISIBLE);
                hideAdjustButton=false;
                saveShareButton.setVisibility(VISIBLE);
                hideSquareButtons = false;
                autoFitImageView.setVisibility(VISIBLE);
                break;
        }


        // prevState takes the caller's oldState, not the replaced curState; setupCropImage relies
        // on this to keep it across repeated crops.
        curState = newState;
        prevState = oldState;
    }
}
