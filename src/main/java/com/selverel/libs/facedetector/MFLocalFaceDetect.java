/*
 * Finds facial landmark coordinates on the device and provides test harnesses for them. Both
 * detect methods shrink the input to fit within 500x500 using getResizedBitmap. They pass the
 * shrunk image and a face box to the native JNIWrapper call, then scale the returned coordinates
 * back up to the input's size; the one-argument form first finds the box itself with
 * FaceDetectionHelper. accuracyTest compares these points with BitmapUploader's and writes CSV and
 * PNG files, while speedTest times repeated detection into a CSV.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.selverel.geometry.BoundingBox;
import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.net.BitmapUploader;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.utils.ElapsedTimer;
import com.selverel.utils.FaceDetectionHelper;
import com.selverel.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MFLocalFaceDetect {
	static final String TAG = MFLocalFaceDetect.class.getSimpleName();

	private MFLocalFaceDetect() {
	}
	
	/**
	 * Only scales down, and keeps the aspect ratio by using the smaller of the two ratios; an
	 * image that already fits is returned as the same object. Example: 1000x800 fitted to 500x500
	 * gives ratios 0.5 and 0.625, so a 500x400 copy is made, while 400x300 comes back unchanged.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int resizeWidth, int resizeHeight, Config config) {
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		
		double widthRatio = (double) resizeWidth / srcWidth;
		double heigthRatio = (double) resizeHeight / srcHeight;
		
		if (widthRatio < 1 || heigthRatio < 1) {			
			double minRatio = Math.min(widthRatio, heigthRatio);			
			int dstWidth = (int) (srcWidth * minRatio);
			int dstHeight = (int) (srcHeight * minRatio);
					
			Bitmap newBitmap = BitmapUtils.createBitmap(dstWidth, dstHeight, config);
			Canvas canvas = new Canvas(newBitmap);
			
			Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
			Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
	        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
	        
	        bitmap = newBitmap;
		} 	
		
		return bitmap;
	}
	
	public static int[] detect(Bitmap bitmap) {
		int[] result = null;
		
		Bitmap resizedBitmap = null;
		try {
			resizedBitmap = getResizedBitmap(bitmap, 500, 500, Config.ARGB_8888);
		} 
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		if (resizedBitmap != null) {
			BoundingBox rect = FaceDetectionHelper.detectFaceRect(resizedBitmap);
			if (rect != null) {
				// The box was found on resizedBitmap, so it is already in that image's
				// coordinates; the inner call's resize returns the same bitmap, making its scale
				// factors 1.
				result = detect(resizedBitmap, rect);
				if (result  != null) {
					double widthRatio = (double) bitmap.getWidth() / resizedBitmap.getWidth();
					for (int i = 0, length = result.length; i < length; ++i) {
						// The compound assignment narrows back to int, truncating. One ratio
						// serves x and y alike because the resize kept the aspect ratio: 1000 wide
						// shrunk to 500 gives ratio 2, so 123 becomes 246.
						result[i] *= widthRatio;
					}				
				}			
			}
		}
		
		return result;
	}	
			
	public static int[] detect(Bitmap bitmap,  BoundingBox rect) {
		int[] result = null;	
		
		if (rect != null) {
			Bitmap resizedBitmap = null;
			try {
				resizedBitmap = getResizedBitmap(bitmap, 500, 500, Config.ARGB_8888);
			} 
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			if (resizedBitmap != null) {
				double widthRatio = (double) bitmap.getWidth() / resizedBitmap.getWidth();			
				// rect is in the input bitmap's coordinates; scaleRatio maps it onto the shrunk
				// image, e.g. left 300 on a 1000-wide input becomes 150.
				double scaleRatio = (double) resizedBitmap.getWidth() / bitmap.getWidth();
				float left   = (float) (rect.left   * scaleRatio);
				float top    = (float) (rect.top    * scaleRatio);
				float width  = (float) (rect.width  * scaleRatio);
				float height = (float) (rect.height * scaleRatio);	

				ElapsedTimer timer = new ElapsedTimer();
				// Coordinates come back relative to resizedBitmap, hence the scale-up below.
				result = JNIWrapper.jniFaceDetect(resizedBitmap, left, top, width, height);
				Log.d(TAG, "jniDetect took " + timer.elapsedSeconds());
				if (result != null) {
					for (int i = 0, length = result.length; i < length; ++i) {
						result[i] *= widthRatio;
					}
				}
			}
		}
		
		return result;
	}	
	
	/**
	 * Reads indices 0 to 3 as the drawRect edges, then x,y pairs up to index 39 in four groups,
	 * each in its own color; a null array draws nothing.
	 */
	public static void drawPointsOnBitmap(Bitmap b, int[] points, int rectColor, int pointColor, int leftEyeColor, int rightEyeColor, int mouthColor) {		
		if (points != null) {
			Canvas canvas = new Canvas(b);
			Paint pt = new Paint();		
			pt.setStrokeWidth(10);
			pt.setStrokeCap(Paint.Cap.ROUND);

			pt.setColor(rectColor);
			pt.setStyle(Paint.Style.STROKE);
			canvas.drawRect(points[0], points[1], points[2], points[3], pt);

			pt.setColor(pointColor);		
			pt.setStyle(Paint.Style.FILL);
			for (int i = 4; i < 12; i += 2) {
				canvas.drawPoint(points[i], points[i+1], pt);
			}

			pt.setColor(leftEyeColor);			
			pt.setStyle(Paint.Style.FILL);
			for (int i = 12; i < 20; i += 2) {
				canvas.drawPoint(points[i], points[i+1], pt);
			}

			pt.setColor(rightEyeColor);
			pt.setStyle(Paint.Style.FILL);
			for (int i = 20; i < 32; i += 2) {
				canvas.drawPoint(points[i], points[i+1], pt);
			}
			
			pt.setColor(mouthColor);
			pt.setStyle(Paint.Style.FILL);
			for (int i = 32; i < 40; i += 2) {
				canvas.drawPoint(points[i], points[i+1], pt);
			}
		}
	}	
			
	static final String KEYWORD_ACCURACY =    "accuracy_test";
	static final String KEYWORD_SPEED    =  "speed_test";
			
	/**
	 * For each image with a face, crops to the zoomed face box, gets server and local points, and
	 * writes point_<id>.csv and image_<id>.png under accuracy_test. Images without a face write
	 * nothing.
	 */
	public static void accuracyTest(String[] imageIds) throws IOException {	
		int length = imageIds.length;
		
		ElapsedTimer totalTimer = new ElapsedTimer();
		for (int id = 0; id < length; ++id)
		{
			ElapsedTimer timer = new ElapsedTimer();
			Bitmap bitmap = BitmapUtils.decodeBitmap(imageIds[id], Config.ARGB_8888, false, -1);		
			BoundingBox rect = FaceDetectionHelper.detectFaceRect(bitmap);
			if (rect != null) {
				rect.zoomInto(bitmap.getWidth(), bitmap.getHeight());
				Rect cropRect = new Rect();
				rect.toRect(cropRect);
				Bitmap croppedBitmap = BitmapUtils.cropBitmap(cropRect, bitmap);				

				StringBuilder sb = new StringBuilder();

				// Restarting the timer here makes the logged time cover only the server call, not
				// decoding and cropping.
				timer.startTime = SystemClock.elapsedRealtime();
				int[] serverPoints = BitmapUploader.getInstance().analyze(croppedBitmap);
				Log.d(TAG, "Server detect took " + timer.elapsedSeconds());
				
				if (serverPoints != null) {
					sb.append("server");
					sb.append(",");
					for (int p : serverPoints) {
						sb.append(p);
						sb.append(",");
					}
					// Drops the trailing comma.
					sb.replace(sb.length() - 1, sb.length(), "");
					sb.append("\n");
				}

				int[] localPoints = detect(croppedBitmap);
				if (localPoints != null) {								
					sb.append("local");
					sb.append(",");
					for (int p : localPoints) {
						sb.append(p);
						sb.append(",");
					}
					sb.replace(sb.length() - 1, sb.length(), "");
					sb.append("\n");
				}
				
				// The final number is the integer mean of the differences after the first four
				// entries, which form the face box: 40 values whose later differences sum to 108
				// give 108/36 = 3.
				if (serverPoints != null && localPoints != null && serverPoints.length == localPoints.length) {
					sb.append("diff");
					sb.append(",");
					int sum = 0;
					int count = localPoints.length;
					for (int p=0; p<count; ++p) {
						int diff = Math.abs(serverPoints[p] - localPoints[p]);
						sb.append(diff);
						sb.append(",");
						if (p > 3) {
							sum += diff;
						}
					}
					sb.replace(sb.length() - 1, sb.length(), "");
					sb.append("\n");
					sb.append(sum/(count-4));
				}

				File folder = FileUtils.getAppFilesDir();		
				File dir = new File(folder, KEYWORD_ACCURACY);
				dir.mkdirs();
				String uniqueName = FileUtils.createUniqueFileName(dir, "point" + "_" + id);
				File file = new File(dir, uniqueName + ".csv");
				OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
				out.write(sb.toString());
				out.close();

				Bitmap tmp = BitmapUtils.copyBitmap(croppedBitmap, Config.ARGB_8888);			
				// Server points are drawn in half-transparent red and local ones in
				// half-transparent green.
				drawPointsOnBitmap(tmp, serverPoints, 0x80FF0000, 0x80FF0000,
						0x80FF0000, 0x80FF0000, 0x80FF0000);
				drawPointsOnBitmap(tmp, localPoints, 0x8000FF00, 0x8000FF00, 0x8000FF00, 0x8000FF00, 0x8000FF00);

				uniqueName = FileUtils.createUniqueFileName(dir, "image" + "_" + id);
				BitmapUtils.saveBitmap(tmp, new File(dir, uniqueName + ".png"));

				// Progress counts every image, including skipped ones: the third of four logs 75
				// %.
				int progress = (id + 1) * 100 / length; 
				Log.d(TAG, "Accuracy Test progress " + progress + " %");	
			}
		}

		Log.d(TAG, "Accuracy Test completed in " + totalTimer.elapsedSeconds() + " sec");
	}		
	
	/**
	 * Each CSV row holds the path, every single timing, then their average, and all rows go into
	 * one time CSV under speed_test.
	 */
	public static void speedTest(String[] imageIds, int repeats) throws IOException {
		int length = imageIds.length;		
		ElapsedTimer totalTimer = new ElapsedTimer();
		double[] timeResults = new double[length];
		
		int total = imageIds.length * repeats;		
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int id = 0; id < length; ++id)
		{
			String path = imageIds[id];
			Bitmap bitmap = BitmapUtils.decodeBitmap(path, Config.ARGB_8888, false, -1);		
			BoundingBox rect = FaceDetectionHelper.detectFaceRect(bitmap);
			
			if (rect != null) {
				rect.zoomInto(bitmap.getWidth(), bitmap.getHeight());
				Rect cropRect = new Rect();
				rect.toRect(cropRect);
				Bitmap croppedBitmap = BitmapUtils.cropBitmap(cropRect, bitmap);				

				ElapsedTimer timer = new ElapsedTimer();
				timeResults[id] = 0;
				
				sb.append(path);
				sb.append(",");
				
				for (int i = 0; i < repeats; ++i) {		
					timer.startTime = SystemClock.elapsedRealtime();
					// Each repeat runs the full one-argument detect, so the timing includes
					// face-box search and resizing, not just the native call.
					MFLocalFaceDetect.detect(croppedBitmap);
					double time = timer.elapsedSeconds();
					timeResults[id] += time;					
					sb.append(time);
					sb.append(",");
					
					++count;
					
					// count runs across all repeats of all images: 2 images at 5 repeats give a
					// total of 10, so the third run logs 30%.
					int progress = count * 100 / total; 
					Log.d(TAG, "Speed Test " + progress + "% - " + time + " sec");
				}
			}
			
			// This runs for every image, so one without a face gets a row holding only 0.0.
			timeResults[id] /= repeats;				
			
			sb.append(timeResults[id]);
			sb.append("\n");
		}
		
		Log.d(TAG, "Speed Test completed in " + totalTimer.elapsedSeconds() + " sec");		
		
		File folder = FileUtils.getAppFilesDir();		
		File dir = new File(folder, KEYWORD_SPEED);
		dir.mkdirs();
		
		String uniqueName = FileUtils.createUniqueFileName(dir, "time");
		File file = new File(dir, uniqueName + ".csv");
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
		out.write(sb.toString());
		out.close();		
	}	
}
