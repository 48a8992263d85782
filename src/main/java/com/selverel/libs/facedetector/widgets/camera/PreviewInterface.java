package com.selverel.libs.facedetector.widgets.camera;

import android.hardware.Camera;
import android.view.View;

/**
 * A camera preview that CameraView drives: Preview, GPUPreview, SoftwarePreview and CameraHelper.
 */
public interface PreviewInterface {
    void startPreview();

    void stopPreview();

    Camera.Parameters cameraParameters();

    void setCameraParameters(Camera.Parameters params);

    void setFrameCaptureCallback(FrameCapture callback);

    View outputView();

    Camera.Size optimalSize();

    void setCameraPurpose(CameraPurpose purpose);
}
