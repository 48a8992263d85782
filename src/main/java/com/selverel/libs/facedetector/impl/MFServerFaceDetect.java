package com.selverel.libs.facedetector.impl;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selverel.geometry.BoundingBox;
import com.selverel.geometry.MathUtils;
import com.selverel.geometry.Vector2D;
import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.net.BitmapUploader;
import com.selverel.libs.task.BackgroundTask;
import com.selverel.libs.util.BitmapUtils;

import java.util.Arrays;

/**
 * Background task that sends a bitmap, optionally cropped, to BitmapUploader.analyze and turns the
 * returned ints into FacePoints.
 */
public class MFServerFaceDetect extends BackgroundTask<Void, FacePoints>{
	final String TAG = MFServerFaceDetect.class.getSimpleName();
	Delegate delegate;
	Bitmap mBitmap;
	int bitmapWidth, bitmapHeight;
	Rect cropRect = null;
	
	public MFServerFaceDetect(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}
	
	public MFServerFaceDetect(Bitmap bitmap, Rect cropRect)
	{
		this(bitmap);
		this.cropRect = cropRect;
	}
	
	public MFServerFaceDetect(Bitmap bitmap, Delegate delegate)
	{
		this(bitmap);
		setDelegate(delegate);
	}
	
	public MFServerFaceDetect(Bitmap bitmap, Delegate delegate, Rect cropRect)
	{
		this(bitmap);
		setDelegate(delegate);
		this.cropRect = cropRect;
	}
	
	public void setDelegate(Delegate delegate){
		this.delegate = delegate;
		
	}
	
	
	/**
	 * * Machine independent way of finding fiducial points
	 * algorithmically relies on bounding box of the face bounding box to
	 * estimate where each of the fiducial points should lie
	 */
	public static FacePoints detectFacePointsOffline(BoundingBox face) {
		FacePoints facePoints = new FacePoints();

		facePoints.setDetectedFaceboxCoordinates(new int[] {(int) face.left, (int) face.top,
				(int) face.getRight(), (int) face.getBottom() });

		facePoints.setDefaultEye(face, true);
		facePoints.setDefaultBrow(true);
		facePoints.setDefaultIris(true);

		facePoints.setDefaultEye(face, false);
		facePoints.setDefaultBrow(false);
		facePoints.setDefaultIris(false);

		facePoints.setDefaultOuterLip(face);
		facePoints.setDefaultInnerLip();

		facePoints.setIsMouthOpen(false);

		return facePoints;
	}

	/**
	 * creates points from the face detection results
	 * there are only 4 points per eye, and 6 outer lip points
	 * the other points are set to defaults
	 * 
	 * @param detectedResults : the values from the detector, in this order:
	 * int[4] : face bounding box: left,top,right,bottom
	 * int[8] : four left eye points
	 * int[8] : four right eye points
	 * int[12] : six outer lip points
	 * int[8] : if detectedResults has at least 40 elements, four inner lip points
	 * @param width width the points are clamped to
	 * @param height height the points are clamped to
	 * @return the face points, or null if there are too few results
	 */
	public static FacePoints getFacePoints(int[] detectedResults, int width, int height) {
		FacePoints result = null;
		// Fewer than 32 values (box, two eyes, six lip points) give null.
		if (detectedResults != null && detectedResults.length >= 32) {
			result = new FacePoints();

			result.setDetectedFaceboxCoordinates(Arrays.copyOfRange(detectedResults, 0, 4));

			result.setFacePoints(Vector2D.fromArray(MathUtils.toFloatArray(detectedResults, 4, 8)), 0, 4);
			result.setFacePoints(Vector2D.fromArray(MathUtils.toFloatArray(detectedResults, 12, 8)), 4, 4);

			result.setDefaultBrow(true);
			result.setDefaultBrow(false);

			result.setDefaultIris(true);
			result.setDefaultIris(false);

			int i = 0;
			int j = 0;
			Vector2D[] pnts = Vector2D.fromArray(MathUtils.toFloatArray(detectedResults, 20, 12));
			// The first lip point is the anchor. Every other point's x moves 5% further from it
			// and y is unchanged; an anchor x of 100 and a point x of 140 gives 142.
			Vector2D center = pnts[0];
			BoundingBox not_inflated = new BoundingBox(pnts);
			for (i = 1; i < pnts.length; i++) {
				pnts[i].x = center.x+ (pnts[i].x - center.x)*1.05f;
			}
			BoundingBox mouthArea = new BoundingBox(pnts);

			// widen the last two outer lip points by an eighth of the mouth width
			float f = mouthArea.width / 8.0f;
			// The six lip points fill indices 14 to 19.
			result.setFacePoints(pnts, 14, 6);
			Vector2D[] outerLip = result.getOuterLip();
			// The last point starts as a copy of the one before it, then the two are pushed apart
			// by f each way. A mouth width of 80 gives f = 10, so they end up 20 apart.
			outerLip[j = outerLip.length - 1].setFrom(outerLip[outerLip.length - 2]);
			outerLip[j].x -= f;
			outerLip[j = outerLip.length - 2].x += f;
			result.setFacePoints(outerLip, 14, 7);
			
			// Clamping runs before the inner lip is set, so those four points are not clamped.
			result.clampPoints(width,height);
			if (detectedResults.length >= 40) {
				outerLip = Vector2D.fromArray(MathUtils.toFloatArray(detectedResults, 32, 8));
				result.setFacePoints(outerLip, 21, 4);
			} else {
				result.setDefaultInnerLip();
			}
			
			 // A separation under 2.0 replaces these points with the default inner lip.
			 if(detectedResults.length >= 40 && FacePoints.calculateSeparation(outerLip, 0, outerLip.length) < 2.0)
			 {
			  result.setDefaultInnerLip();
			 }
			// The mouth is always reported closed.
			result.setIsMouthOpen(false);
		}
		return result;
	}
	
	public FacePoints detect( Bitmap fullBitmap)
	{
		FacePoints facePoints = null;
		// The full bitmap's size is kept, so points are clamped to it and not to the crop.
		bitmapWidth = fullBitmap.getWidth();
		bitmapHeight = fullBitmap.getHeight();
		Bitmap bitmap = fullBitmap;
		
		if(cropRect != null){
			// The crop is a separate RGB_565 bitmap.
			bitmap = BitmapUtils.cropBitmap(cropRect, fullBitmap, Bitmap.Config.RGB_565);
		}
		
		BitmapUploader.getInstance();
		int[] detectedFaces = BitmapUploader.analyze( bitmap );
		if(cropRect != null){
			// Only the cropped copy is recycled; the caller's bitmap is left alone.
			bitmap.recycle();
		}
		if (detectedFaces != null && detectedFaces.length >= 32){
			// shift the points back into the coordinates of the uncropped bitmap
			if(cropRect != null){
				// Every x,y pair is offset, box corners included. This assumes an even count,
				// since an odd length overruns at i+1.
				for(int i=0;i<detectedFaces.length;i+=2){
					detectedFaces[i] += cropRect.left; detectedFaces[i+1] += cropRect.top;
				}
			}
			facePoints = getFacePoints(detectedFaces, bitmapWidth, bitmapHeight);
		}
		return facePoints;
	}

	
	@Override
	protected FacePoints doInBackground() {
		FacePoints results = null;
		Bitmap bitmap = mBitmap;
		// The field is cleared so the task no longer holds the bitmap once detection starts.
		mBitmap = null;

		results = detect(bitmap);
		
		return results;
	}
	
	
	@Override
	protected void onPostExecute(FacePoints result)
	{
		// A null result still reaches the delegate when nothing was detected.
		if (!isCancelled() && delegate != null){
			delegate.onFacePointsDetected(this, result);
		}
	}
	
	@Override
	protected void onCancelled()
	{
		if (delegate != null){
			// Cancellation is reported the same way as finding no face: a null result.
			delegate.onFacePointsDetected(this, null);
		}
	}
	

	public static interface Delegate
	{
		public void onFacePointsDetected(MFServerFaceDetect reader, FacePoints results);
	}
}
