/*
 * Shows an image from the assets in the view and runs MainFaceDetector on it in the background.
 * When the delegate callback arrives, it draws the detected face box in red and an oval over the
 * outer lip box in blue onto the shown bitmap.
 */
package com.selverel.libs.facedetector.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.ImageView;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.facedetector.MainFaceDetector;
import com.selverel.libs.facedetector.R;
import com.selverel.libs.util.BitmapUtils;

public class FaceDetectionActivity extends Activity implements MainFaceDetector.Delegate{
	ImageView mImageView; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facedetector_activity);
		
		mImageView =(ImageView)findViewById(R.id.face_detection_imageview);
		cate = BitmapUtils.loadBitmap("asset://cate.png", Bitmap.Config.ARGB_8888);
		mImageView.setImageBitmap(cate);
		
		// The detector is given the result of BitmapUtils.copyBitmap, while cate stays the bitmap
		// that the callback draws on.
		new MainFaceDetector(BitmapUtils.copyBitmap(cate), this).execute();
		
	}
	Bitmap cate;
	@Override
	public void onFacePointsDetected(MainFaceDetector faceDetect, FacePoints facePts) {
		if (facePts == null) return; // no face found: the image stays as loaded

		
		Canvas canvas = new Canvas(cate);
		RectF facebox = new RectF();
		facePts.getFaceBox(facebox);;
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.RED);
		// STROKE paints outlines only, so the face stays visible inside the box and the oval.
		p.setStyle(Paint.Style.STROKE);
		canvas.drawRect(facebox, p);
		
		facebox = new RectF();
		facePts.getOuterLipBox(facebox);
		p.setColor(Color.BLUE);
		canvas.drawOval(facebox, p);
		
		// Setting the bitmap again makes the view show the strokes just drawn into it.
		mImageView.setImageBitmap(cate);
	}
}
