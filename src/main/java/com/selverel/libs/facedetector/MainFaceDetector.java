/*
 * Produces FacePoints for one bitmap in the background and reports them to a Delegate.
 * doInBackground finds a face box, runs FeatureDetectTask inside it, and falls back to
 * MFServerFaceDetect.detectFacePointsOffline on that box when no points return. With
 * alwaysGiveResult it does the same with a made-up centered box when no face is found.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;

import com.selverel.geometry.BoundingBox;
import com.selverel.libs.facedetector.impl.MFServerFaceDetect;
import com.selverel.libs.task.BackgroundTask;
import com.selverel.utils.FaceDetectionHelper;

public class MainFaceDetector extends BackgroundTask<Void, FacePoints> {

	private static final String TAG = "MainFaceDetector" ;

	public interface Delegate {
		abstract void onFacePointsDetected(MainFaceDetector sender, FacePoints pts);
	}

	boolean alwaysGiveResult = false ;
	
	Delegate delegate;
	Bitmap mBitmap;
	
	public MainFaceDetector(Bitmap bitmap, Delegate delegate) {
		this(bitmap, delegate, false);
	}

	public MainFaceDetector(Bitmap bitmap, Delegate delegate, boolean alwaysGiveResult) {		
		this.delegate = delegate;
		this.alwaysGiveResult = alwaysGiveResult;
		this.mBitmap = bitmap;
	}


	public void setAlwaysGiveResult(boolean value) {
		this.alwaysGiveResult = value ;
	}

	
	/////////////////////////////////////////////////
	/////// background task /////////////////////////
	/////////////////////////////////////////////////

	@Override
	protected FacePoints doInBackground() {
		Bitmap bitmap = mBitmap;
		// The field is cleared so the task keeps no reference to the bitmap after this run.
		mBitmap = null ;

		FacePoints points = null ;
		
		BoundingBox boundingBox = FaceDetectionHelper.detectFaceRect(bitmap);

		// If the task was cancelled during box detection, points stays null and no feature
		// detection runs.
		if( !isCancelled() ) {
			if( boundingBox == null ) {
				if(alwaysGiveResult) {
					// no face found: use a centered box of 7/10 of the image with a 3:4 aspect ratio
					BoundingBox bb = new BoundingBox(bitmap.getWidth()*7f/10f) ;
					bb.height = bb.width * 4/3f ;
					// The 3:4 box is kept if its height is under the image height minus 3;
					// otherwise it is rebuilt from 7/10 of the height. E.g. 600x800 gives 420x560
					// at (90,120), while 800x600 gives 560x746.7, which is too tall, so 315x420 at
					// (242.5,90).
					if(bb.height>=bitmap.getHeight()-3) {
						bb.height = bitmap.getHeight()*7f/10f;
						bb.width = bb.height * 3/4f ;
					}
					bb.left = (((float)bitmap.getWidth())-bb.width)/2f ;
					bb.top = (((float)bitmap.getHeight())-bb.height)/2f ;
					points = new FacePoints();
					points = MFServerFaceDetect.detectFacePointsOffline(bb) ;
				}
			} else {
				// run the feature detection as a sub task here
				FeatureDetectTask task = new FeatureDetectTask(bitmap, boundingBox);
				task.executeAsSubTask(this);
				points = task.getSubed();

				if( points==null) {	// make up some features then
					points = MFServerFaceDetect.detectFacePointsOffline(boundingBox) ;
				}
			}
		}

		return points;
	}

	@Override
	protected void onPostExecute(FacePoints points) {
		// On cancellation, onCancelled below reports null to the delegate instead.
		if( !isCancelled() && delegate!=null ) {
			delegate.onFacePointsDetected( this, points);
		}
	}

	@Override
	protected void onCancelled() {
		if( delegate!=null ) {
			delegate.onFacePointsDetected( this, null );
		}
	}
}
