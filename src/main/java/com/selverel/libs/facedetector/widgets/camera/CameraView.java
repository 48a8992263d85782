/*
 * Hosts a camera preview inside a black AspectLayout and starts it only once the view has been
 * sized. onSizeChanged marks mReadyParts ready and calls start(); until then start() registers
 * itself as an observer, and ReadyParts waits on a background thread and calls update() on the
 * main thread. Once ready, start() posts a runnable that runs setUpPreview(). That method builds a
 * SoftwarePreview when a FrameListener is set and a GPUPreview otherwise, adds its view under the
 * shared overlay, and starts it through onSizeSelected(). The shared field cam is null whenever no
 * preview exists, and detach() clears it: on hide, on the "onPause" signal and on a camera switch.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.selverel.libs.facedetector.R;
import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.drawable.HighlightDrawable;
import com.selverel.libs.signal.SignalBus;
import com.selverel.libs.util.Preconditions;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.libs.util.ViewUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.UiUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CameraView extends RelativeLayout implements FrameCapture, Preview.Capture, SignalBus.SignalListener, Observer{
	static final String TAG = CameraView.class.getSimpleName();
	
	/**
	 * Of these callbacks, the code below calls onCloseButtonSelected from the close button,
	 * onPreviewFrame from onFrameCapture, and previewFailed when setUpPreview throws a
	 * RuntimeException inside the posted start runnable.
	 */
	public static interface Delegate{
		public void willCapture(CameraView vw);
		public void imageCaptured(CameraView vw, Bitmap captureSet);
		public void cancelCapture(CameraView vw);
		public void onCloseButtonSelected(CameraView vw);
		public void onPreviewFrame(CameraView vw, byte[] data, int width, int height);
		public void previewFailed(CameraView vw);
	}
	
	/**
	 * Reached only when the preview is a GPUPreview, whose own Delegate is forwarded here in
	 * setUpPreview.
	 */
	public static interface PreviewSuccessDelegate{
		public void onPreviewSuccess(CameraView cameraView);
	}
	// The new GPUImage preview.
	public PreviewInterface			cam = null;

	/**
	 * -1 means no camera has been chosen yet; setUpPreview falls back to defaultCamera() while it
	 * is negative.
	 */
	int 					mCamNum = -1;
	boolean 				mShowClose = true;
	boolean 				mShowSwitch = true;
	boolean 				b1Pixel = false;
	/**
	 * Kept true only on Gingerbread or later with at least two cameras, whatever the caller asks
	 * for.
	 */
	boolean					mAllowSwitch = false;
	private FrameListener	mFrameListener;

	PreviewSuccessDelegate	previewSuccessDelegate = null;
	Delegate				delegate = null;
	boolean					mRequestPreviewFrame = false;//deliver preview frames to the delegate
	public Activity				context;
	/**
	 * Gate that holds start() back until onSizeChanged has reported a size.
	 */
	ReadyParts				mReadyParts = new ReadyParts();
	/**
	 * Last value seen from isShown(), so onVisibilityChanged reacts only to real changes.
	 */
	boolean					mIsShown = false;
	CameraPurpose			mPurpose;
	AspectLayout 			mAspectLayout;
	Handler					handler;
	int						screenWidth;
	int						screenHeight;
	
	/**
	 * Created once and reused, so detach() can remove the exact instance from the handler queue.
	 */
	Runnable 				startRunnable;
	OverlayLayout 			mPreviewOverlay;
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public CameraView(Context _context, CameraPurpose purpose) {
		super(_context);
		mPurpose = purpose;
		
		context = (Activity) _context;
		mAspectLayout = new AspectLayout(context);
		addView(mAspectLayout);
		mAspectLayout.setBackgroundColor(Color.BLACK);
		ViewUtils.fitToParent(mAspectLayout);
		handler = new Handler();
		this.setBackgroundColor(Color.BLACK);
		screenWidth = DeviceInfo.getScreenWidth();
		screenHeight = DeviceInfo.getScreenHeight();

		// Must be set before defaultCamera() below, which only looks for a front camera when
		// switching is allowed.
		mAllowSwitch = DeviceInfo.getSdkVersion()>=Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras()>=2;

		mCamNum = defaultCamera();

		LayoutInflater infr = LayoutInflater.from(context);
		infr.inflate(R.layout.mf_widget_camera, this);

		ToggleButton flash = (ToggleButton) findViewById(R.id.flash_but);
        // When checked, tries FLASH_MODE_ON and then FLASH_MODE_AUTO, taking the first one the
        // camera supports; when unchecked, only FLASH_MODE_OFF. Nothing is changed if the camera
        // reports no flash mode. Needs a live preview in cam.
        flash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
                Camera.Parameters params = cam.cameraParameters();
                if (params.getFlashMode() != null) {
                    List<String> flashModes = params.getSupportedFlashModes();
                    String[] desiredModes;
                    if (isChecked)
                        desiredModes = new String[] { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO };
                    else desiredModes = new String[] { Camera.Parameters.FLASH_MODE_OFF };
                    for (String mode: desiredModes) {
                        if (flashModes.contains(mode)) {
                            params.setFlashMode(mode);
                            break;
                        }
                    }

                    cam.setCameraParameters(params);
                }
            }
        });
		flash.setVisibility(View.GONE);

	}
	
	/**
	 * 
	 * @param _delegate
	 * @param requestPreviewFrame set to true to have preview frames passed to the delegate.
	 */
	public void setDelegate(Delegate _delegate, boolean requestPreviewFrame){
		delegate = _delegate;
		mRequestPreviewFrame = requestPreviewFrame;
	}
	
	public void setPreviewSuccessDelegate(PreviewSuccessDelegate delegate){
		previewSuccessDelegate = delegate;
	}
	
	public void setEnableOnePixelTrick(){
		b1Pixel = true;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public boolean setAllowCameraSwitch(boolean allow) {
		mAllowSwitch = allow && DeviceInfo.getSdkVersion()>=Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras()>=2;
		ImageButton cam_switch = (ImageButton) findViewById(R.id.switch_cam);
		if (cam_switch == null)
			return mAllowSwitch;
		else if (!mShowSwitch) {
			cam_switch.setVisibility(View.GONE);
			return mAllowSwitch;
		}
		// Pins the switch button to the top-right corner with 20px side margins.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (mShowSwitch) {
			lp.setMargins(20, 0, 20, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			lp.setMargins(20, 0, 20, (int) (screenHeight * .35));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		cam_switch.setBackgroundDrawable(new HighlightDrawable());
		cam_switch.setLayoutParams(lp);
		// The click handler calls nextCamera(), which tears down and restarts the preview on the
		// next index.
		if (mAllowSwitch) {
			cam_switch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					nextCamera();
				}
			});
			cam_switch.setVisibility(View.VISIBLE);
		} else {
			cam_switch.setVisibility(View.GONE);
		}
		return mAllowSwitch;
	}
	
	/**
	 * Only wires the click to the delegate and refreshes the background; it does not change the
	 * button's visibility.
	 */
	public void showCloseButton(){
		mShowClose = true;
		ImageButton button = ((ImageButton)findViewById(R.id.close_cam));
		if (button != null){
			((ImageButton) findViewById(R.id.close_cam)).setBackgroundDrawable(new HighlightDrawable());
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (delegate!=null)
						delegate.onCloseButtonSelected(CameraView.this);
				}
			});
			button.invalidate();
		}		
	}
	
	public void showSwitchButton(){
		mShowSwitch = true;
		ImageButton button = ((ImageButton)findViewById(R.id.switch_cam));
		if (button != null && mAllowSwitch)
			button.setVisibility(View.VISIBLE);
	}
	
	public void hideCloseButton() {
		mShowClose = false;
		ImageButton button = ((ImageButton)findViewById(R.id.close_cam));
		if (button != null)
			((ImageButton) findViewById(R.id.close_cam)).setVisibility(View.GONE);
	}
	
	public void hideSwitchButton() {
		mShowSwitch = false;
		ImageButton button = ((ImageButton)findViewById(R.id.switch_cam));
		if (button != null)
			((ImageButton) findViewById(R.id.switch_cam)).setVisibility(View.GONE);
	}
	
	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		if (isShown() != mIsShown){
			mIsShown = isShown();
			if (mIsShown){
				if (cam==null){
					detach();
					start();
				}
			}else{
				detach();
			}
		}
	}

	/**
	 * Throws when the device has no camera. If the size is not known yet, this view becomes an
	 * observer and update() calls start() again later. Otherwise the setup is posted to the
	 * handler. detach() first removes any queued runnable, so only one setup is pending at a time.
	 */
	public synchronized void start() {
		if (!DeviceInfo.hasCamera())
			throw new RuntimeException("There is no camera supported on this device");   //this function should only be called if hasCamera is true, so it's an assertion

		if (!mReadyParts.isReady())
			mReadyParts.addObserver(this);
		else{
			Preconditions.checkState(mAspectLayout.getParent() != null, "apsectlayout not attached");
			if (startRunnable == null){
				startRunnable = new Runnable(){ @Override public void run() {
					// A RuntimeException during setup is printed and reported to
					// delegate.previewFailed instead of being thrown on the main loop.
					try {
						setUpPreview();
					}catch (RuntimeException E) {
						E.printStackTrace();
						if (delegate != null) {
							delegate.previewFailed(CameraView.this);
						}
					}
				}};
			}
			if (cam==null){
				detach();
				handler.post(startRunnable);
			}
		}
	}
	
	@Override
	public void update(Observable obvObject, Object data) {
		if (obvObject instanceof ReadyParts) {
			start();
		}
	}
	
	public int cameraNumber(){
		return mCamNum;
	}
	
	/**
	 * Lazily creates the overlay that sits above the preview. Callers can fetch it before any
	 * preview exists, and detach() keeps it attached.
	 */
	public FrameLayout previewOverlay(){
		if (mPreviewOverlay == null){
			mPreviewOverlay = new OverlayLayout(getContext(), cam);
			// setUpPreview() re-attaches the overlay if its parent changed
			mAspectLayout.addView(mPreviewOverlay);			
		}
		return mPreviewOverlay;
	}
	
	/**
	 * Main thread only, and it does nothing while a preview exists. A new preview therefore needs
	 * detach() first.
	 */
	final synchronized void setUpPreview(){
		Preconditions.checkState(mAspectLayout.getParent() != null, "apsectlayout not attached");
		ThreadUtil.assertMainThread();

		if (cam != null) {
			return;
		}

		if (mCamNum < 0)
			mCamNum = defaultCamera();

		// A frame listener takes its frames from the software preview, the one that hands them on.
		cam = mFrameListener != null ? new SoftwarePreview(getContext(), mCamNum, getWidth(), getHeight()) : new GPUPreview(getContext(), mCamNum, getWidth(), getHeight());
		cam.setCameraPurpose(mPurpose);

		// The success callback exists only on GPUPreview, so only that path can reach
		// previewSuccessDelegate.
		if (cam instanceof GPUPreview) {
			((GPUPreview) cam).setDelegate(new GPUPreview.Delegate() {
				@Override
				public void onPreviewSuccess() {
					if (previewSuccessDelegate != null) {
						previewSuccessDelegate.onPreviewSuccess(CameraView.this);
					}
				}
			});
		}

		// Passes the stored listener to the newly built preview; only SoftwarePreview accepts it.
		setFrameListener(mFrameListener);
		if (mRequestPreviewFrame)
			cam.setFrameCaptureCallback(this);
		
		previewOverlay(); // instantiates the layout if it hasn't.
		// The output view goes in before the overlay check, and bringToFront keeps the overlay
		// drawn above it.
		mAspectLayout.addView(cam.outputView());
		// The overlay may have been moved elsewhere by a caller, so it is pulled back into the
		// aspect layout.
		if (mPreviewOverlay.getParent() != mAspectLayout){
			ViewUtils.removeFromParent(mPreviewOverlay);
			mAspectLayout.addView(mPreviewOverlay);
		}
		mPreviewOverlay.bringToFront();
		mPreviewOverlay.mPreview = cam;

		// Sizes the output view and starts the camera preview.
		onSizeSelected();

		// Re-runs the switch button setup with the current flag. Because it ANDs with the device
		// checks, it can only keep or clear the flag.
		setAllowCameraSwitch(mAllowSwitch);

		if (!mShowClose)
			hideCloseButton();
		else
			showCloseButton();
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int nextCamera(){
		int result = 0;
		if (!mAllowSwitch) {
			mCamNum = 0;
		} else {
			try{
				detach();
				mCamNum++;
				if (mCamNum>=Camera.getNumberOfCameras())
					mCamNum = 0;

				start();
				result = mCamNum;
			} catch (Exception e){
				UiUtils.showToast(context.getString(R.string.take_picture_fail));
				//switching cameras failed
				result = -1;
			}
		}
		return result;
	}
	
	public boolean canSwitch(){
		return mAllowSwitch;
	}
	
	/**
	 * Remove camera and any views thereof
	 */
	public synchronized void detach(){
		mReadyParts.deleteObservers();
		if (startRunnable != null){
			handler.removeCallbacks(startRunnable);
		}
		if (cam != null) {
			cam.stopPreview();
			mAspectLayout.removeAllViews();
			if (mPreviewOverlay != null) {
				mAspectLayout.addView(mPreviewOverlay);
			}

			cam = null;
            if (mPreviewOverlay != null)
                mPreviewOverlay.mPreview = null;
		}
	}
	
	@Override
	public void onSizeSelected(){
		ThreadUtil.runOnUiThread(new Runnable(){
			@Override public void run(){
				Camera.Size opt = cam.optimalSize();
				AspectLayout.LayoutParams aspect =  (AspectLayout.LayoutParams) cam.outputView().getLayoutParams();
				if (opt != null){
					aspect.aspectWidth = opt.width;
					aspect.aspectHeight = opt.height;
					aspect.fill = true;
				}
				if (cam instanceof SoftwarePreview || cam instanceof GPUPreview)
					aspect.aspectWidth = -1;
				cam.outputView().requestLayout();
				mAspectLayout.requestLayout();
				cam.startPreview();
			}
		});
	}
	
	@Override
	public void onSizeChanged() {
		
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int defaultCamera(){
		// With switching allowed, the index of the first front-facing camera is used;
		// otherwise, or when no camera faces front, index 0 is used.
		if (mAllowSwitch) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
					return i;
			}
		}
		return 0;
	}
	
	@Override
	public void onStarted() {
		
	}
	
	/**
	 * Unwraps the underlying Camera from whichever preview wrapper is active; null when there is
	 * no preview.
	 */
	public Camera camera(){
		if (cam != null) {
			if (cam instanceof SoftwarePreview)
				return ((SoftwarePreview)cam).camera();
			else if (cam instanceof Preview){
				return ((Preview)cam).camera();
			}
			else if (cam instanceof GPUPreview){
				return  ((GPUPreview)cam).camera();
			}
		}
		return null;
	}
	
	@Override
	public void capture() {
		
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth,
			int oldHeight) {
		mReadyParts.sizeReady = true;
		start();
	}

	@Override
	public void onFrameCapture(byte[] data, int width, int height) {
		if (delegate != null)
			delegate.onPreviewFrame(this, data, width, height);
	}

	@Override
	public void onSignal(Object from, Comparable<?> signal, Object[] args) {
		if (signal.equals("onPause")){
			detach();
		}
		if (signal.equals("onResume") && isShown()){
			start();
		}
	}

	/**
	 * Stored for the next setUpPreview and applied at once only to a live SoftwarePreview.
	 * Changing it does not switch the preview type until the view detaches and starts again.
	 */
	public void setFrameListener(FrameListener listener){
		mFrameListener = listener;
		if (cam != null && cam instanceof SoftwarePreview)
			((SoftwarePreview) cam).setFrameListener(listener);
	}
	
	/**
	 * Reports the preview's optimal size as its aspect, so the AspectLayout can size the overlay
	 * like the preview. It keeps its previous values while no size is available.
	 */
	static class OverlayLayout extends FrameLayout implements HasAspect{
		PreviewInterface mPreview;
		
		AspectInfo  mAspectInfo = new AspectInfo();
		
		public OverlayLayout(Context c, PreviewInterface preview) {
			super(c);
			mPreview = preview;
		}
				
		@Override
		public AspectInfo aspectInfo() {
			if (mPreview != null) {
                Camera.Size optimalSize = mPreview.optimalSize();
				if (optimalSize != null) {
					mAspectInfo.width = optimalSize.width;
					mAspectInfo.height = optimalSize.height;
					return mAspectInfo;
				}
			}
			return mAspectInfo;
		}
	}
	
	/**
	 * Observable whose only readiness condition is sizeReady. Adding an observer starts a
	 * background wait that notifies once and then drops all observers.
	 */
	public class ReadyParts extends Observable{
		public volatile boolean sizeReady = false;
		
		public synchronized boolean isReady(){
			return sizeReady;
		}
		
		@Override
		public void addObserver(Observer observer) {
			super.addObserver(observer);
			startChecking();
		}
		
		private void startChecking(){
			ThreadUtil.runInBackground(mReadyRunnable);
		}
		
		// waits until ready, then notifies observers on the main thread
		Runnable mReadyRunnable = new Runnable(){
			@Override public void run() {
				// Spins until onSizeChanged sets the volatile flag, which makes that write visible
				// to this background thread.
				while (!isReady()){
					
				}
				// Without setChanged, Observable.notifyObservers would skip every observer.
				setChanged();
				ThreadUtil.getMainHandler().post(new Runnable(){
					@Override
					public void run() {
						notifyObservers();
						// Makes the notification one-shot; a later start() must add itself again.
						deleteObservers();
					}
				});
			}
		};
	}
}
