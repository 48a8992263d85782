/*
 * Runs landmark detection on a bitmap as a background task. doInBackground calls detect, which
 * asks MFLocalFaceDetect for raw point coordinates, using the stored face box when one was given,
 * and converts them to FacePoints sized to the bitmap.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;

import com.selverel.geometry.BoundingBox;
import com.selverel.libs.facedetector.impl.MFServerFaceDetect;
import com.selverel.libs.task.BackgroundTask;


public class FeatureDetectTask extends BackgroundTask<Integer, FacePoints> {
	static final String TAG = FeatureDetectTask.class.getSimpleName() ;

	public FeatureDetectTask(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public FeatureDetectTask(Bitmap bitmap, BoundingBox faceBox) {
		this.faceBox = faceBox;
		this.bitmap = bitmap;
	}

	Bitmap bitmap;
	BoundingBox faceBox = null;

	public FacePoints detect(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int[] result = null;


		if (this.faceBox == null) {
			result = MFLocalFaceDetect.detect(bitmap);
		} else {
			result = MFLocalFaceDetect.detect(bitmap, faceBox);
		}

		FacePoints face = null;
		// Fewer than 32 values, or no array at all, yields null rather than a partial FacePoints.
		if (result != null && result.length >= 8*4) {
			face = MFServerFaceDetect.getFacePoints(result, width, height);
		}
		return face;
	}

	@Override
	protected FacePoints doInBackground() {
		return detect(bitmap);
	}
}
