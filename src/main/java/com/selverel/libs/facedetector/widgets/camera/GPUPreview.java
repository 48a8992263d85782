/*
 * Renders the camera through GPUImage by owning a Preview that opens the camera with
 * HighestResStrategy and is laid out at 1x1 pixel inside this view. When Preview reports the
 * camera ready through onCameraReady, the camera is handed to GPUImage with rotation and flip
 * taken from the params getter, and the Delegate is told. Parameters, optimal size, purpose and
 * start/stop calls are forwarded to that Preview, each guarded against a missing one. It must be
 * constructed on the main thread.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.facedetector.widgets.camera.strategy.HighestResStrategy;
import com.selverel.libs.util.ThreadUtil;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class GPUPreview extends GPUImageView implements Preview.GPUCameraCallback, PreviewInterface, HasAspect {
    public static final String TAG = GPUPreview.class.getSimpleName();

    /**
     * Created in the constructor via start(); every forwarding method checks it for null.
     */
    Preview mPreview;
    private Delegate delegate;

    public interface Delegate {
        void onPreviewSuccess();
    }

    public GPUPreview(Context context, int cameraNum, int viewWidth, int viewHeight) {
        super(context);
        start(cameraNum, viewWidth, viewHeight);
    }

    @Override
    public void onCameraReady(Camera camera, CameraHelper.CameraParamsGetter cameraParamsGetter) {
        // The rotation and flip flag come from the camera's setup, so GPUImage draws frames
        // upright and mirrored as needed; the delegate hears of success only after this hand-off.
        getGPUImage().setUpCamera(camera, cameraParamsGetter.cameraTotalRotation(), cameraParamsGetter.shouldFlip(), false);
        if(delegate!=null){
            delegate.onPreviewSuccess();
        }
    }

    public void setDelegate(Delegate delegate){
        this.delegate = delegate;
    }

    public Camera camera() {
        return mPreview==null?null:mPreview.camera();
    }

    /**
     * Reused on each call, so it keeps the last known size while optimalSize() is null.
     */
    AspectInfo  mAspectInfo = new AspectInfo();

    @Override
    public com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo aspectInfo() {
        if (optimalSize() != null){
            mAspectInfo.width = optimalSize().width;
            mAspectInfo.height = optimalSize().height;
        }
        return mAspectInfo;
    }

    private void start(int cameraNumber, int w, int h) {
        ThreadUtil.assertMainThread();
        mPreview = new Preview(getContext(), cameraNumber, w, h, new HighestResStrategy());
        mPreview.mGPUCallback = this;
        addView(mPreview);
        // The 1x1 size keeps Preview attached to the hierarchy without showing its own output;
        // this view draws the frames.
        mPreview.getLayoutParams().width = 1;
        mPreview.getLayoutParams().height = 1;
        setFastestFrameRate();
    }

    // Picks the range with the highest max fps, preferring the lower min fps on ties.
    void setFastestFrameRate() {
        Camera.Parameters params = mPreview.cameraParameters();
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.size()==0)
            return;

        // Example: ranges {15000,30000}, {7500,30000} and {30000,30000}. The pick starts at
        // {15000,30000}. {7500,30000} ties on the max with a lower min, so it is taken;
        // {30000,30000} ties with a higher min, so it is skipped. The result is {7500,30000}.
        int[] max = ranges.get(0);
        for (int i[] : ranges) {
            if (i[1] > max[1])
                max = i;
            else if (i[1] == max[1]){
                if (i[0] < max[0])
                    max = i;
            }
        }
        // The choice only takes effect once written back to the camera through Preview.
        params.setPreviewFpsRange(max[0], max[1]);
        mPreview.setCameraParameters(params);
    }

    @Override
    public Camera.Parameters cameraParameters() {
        return mPreview==null?null:mPreview.cameraParameters();
    }

    @Override
    public void setCameraParameters(Camera.Parameters params) {
        if (mPreview!=null)
            mPreview.setCameraParameters(params);
    }

    @Override
    public void setFrameCaptureCallback(FrameCapture callback) {

    }

    @Override
    public View outputView() {
        return this;
    }

    @Override
    public Camera.Size optimalSize() {
        return mPreview==null?null:mPreview.optimalSize();
    }

    @Override
    public void setCameraPurpose(CameraPurpose purpose) {
        if (mPreview!=null)
            mPreview.setCameraPurpose(purpose);
    }

    @Override
    public void stopPreview() {
        if (mPreview != null)
            mPreview.stopPreview();
    }

    @Override
    public void startPreview() {
        if (mPreview != null)
            mPreview.startPreview();
    }
}
