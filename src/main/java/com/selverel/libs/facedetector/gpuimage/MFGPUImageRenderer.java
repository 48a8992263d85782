/*
 * Extends GPUImageRenderer so that a registered listener receives each camera preview frame, with
 * its preview size, before the base renderer handles it. It also exposes the base draw-end queue
 * and the frame size.
 */
package com.selverel.libs.facedetector.gpuimage;

import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

public class MFGPUImageRenderer extends GPUImageRenderer {

OnPreviewFrameListener mPreviewListener;
	public MFGPUImageRenderer(GPUImageFilter filter) {
		super(filter);
		init();
	}
	
	private void init(){
		
	}

	public void setOnPreviewFrameListener(OnPreviewFrameListener l){
		mPreviewListener = l;
	}
	

	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(mPreviewListener != null){
			// The size is read from the camera parameters on every frame, so the listener gets the
			// current preview dimensions.
			Camera.Size size = camera.getParameters().getPreviewSize();
			mPreviewListener.onPreviewFrame(this, data, size.width, size.height);
		}
		
		// Runs whether or not a listener is set, so rendering continues either way.
		super.onPreviewFrame(data, camera);
	}
	
	public void specialRunOnDrawEnd(Runnable runnable){
		super.runOnDrawEnd(runnable);
	}

	@Override
	public int getFrameWidth(){
		return super.getFrameWidth();
	}

	@Override
	public int getFrameHeight(){
		return super.getFrameHeight();
	}
	
	public interface OnPreviewFrameListener{
		void onPreviewFrame(MFGPUImageRenderer render,byte[] data, int width, int height);
	}

}
