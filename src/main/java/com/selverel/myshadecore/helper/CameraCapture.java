/*
 * Launches the system camera so it saves a JPEG to cam.jpg in the app directory, then turns the
 * returned image into a correctly rotated bitmap. startCamera records the output URI and capture
 * time, and onActivityResult later relies on both. onActivityResult resolves the file, reads the
 * rotation from the MediaStore row whose size matches the file, or from EXIF if that fails, and
 * loads the bitmap into the photo field. handleResult chains these steps, takes the bitmap and
 * rotates it. If the rotation runs out of memory, the image is downscaled through a private temp
 * file and the rotation is retried.
 */
package com.selverel.myshadecore.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.selverel.libs.ImageCapture;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.utils.FileUtils;
import com.selverel.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CameraCapture extends ImageCapture {
	private long captureTime;
	/**
	 * This first value is replaced in the constructor by a code built from the ImageCapture class
	 * and the tag. onActivityResult only accepts results that carry the final code.
	 */
	public int cameraRequestCode = RequestCodes.getCode(this);
    /**
     * Degrees clockwise, set to 0, 90, 180 or 270 by onActivityResult.
     */
    public int photoRotation;
	private Uri imageUri = null;
	
	/**
	 * Holds the last loaded bitmap until takeBitmap hands it over.
	 */
	Bitmap photo = null;
	

	public CameraCapture(Object tag) {
		super(tag);
		cameraRequestCode = RequestCodes.getCode(ImageCapture.class, tag);
	}
	
	@Override
	public final Bitmap takeBitmap() {
		// Clearing the field passes ownership to the caller, so a second call returns null.
		Bitmap bmp = photo;
		photo = null;
		return bmp;
	}
	@Override
	public final int getRotation(){ return photoRotation;}
	@Override
	public final void markCaptureTime(){
		captureTime = System.currentTimeMillis();
	}
	
	@Override
	public final void resolveOutputUri(Intent intent){
		// Only fills in a missing URI. After startCamera has set one, the intent data is ignored.
		// Without one, the intent data is used, and if that is null or its string has at most 3
		// characters, the cam.jpg file URI is used instead.
		if(imageUri == null) {
			if(intent != null) imageUri = intent.getData();
			if(imageUri == null || imageUri.toString().length() <= 3)
				imageUri = Uri.fromFile(FileUtils.getFileInAppDir("cam.jpg"));
		}
	}
	@Override
	public final boolean startCamera(Activity activity){
		boolean succeeded = true;
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = FileUtils.getFileInAppDir("cam.jpg");
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
		// Remembered here so that resolveOutputUri keeps this file instead of the intent data.
		imageUri = Uri.fromFile(f);
		try {
			activity.startActivityForResult(cameraIntent, cameraRequestCode);
		} catch(Exception e) {
			UiUtils.showToast("Camera not supported");
			succeeded = false;
		}
		// Set even when launching failed. queryMediaStoreOrientation treats 0 as "never captured".
		captureTime = System.currentTimeMillis();
		return succeeded;
	}
	
	@Override
	public final int queryMediaStoreOrientation(String imagePath, Activity activity) {
		File file = new File(imagePath);
		long byteSize = file.length();
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns.ORIENTATION,
				MediaStore.Images.ImageColumns.SIZE,
		};
		final String where = MediaStore.Images.ImageColumns.DATE_ADDED + ">=?";
		// DATE_ADDED is in seconds, so milliseconds are divided by 1000 and one second of slack is
		// subtracted. For example, captureTime 12345678 ms gives 12345 - 1 = 12344.
		final String[] selectionArgs = {String.valueOf((captureTime/1000)-1)};
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED+" desc");
		if(cursor == null)
			return -1;
		if(captureTime == 0 || cursor.getCount() == 0) {
			cursor.close();
			return -1;
		}
		// Match the captured file by its size
		while(cursor.moveToNext()) {
            if(cursor.getLong(1) == byteSize) {
                 int found = cursor.getInt(0);
                 cursor.close();
                 return found;
            }
		}
		cursor.close();
		return -1;
	}

    /**
     * Normalizes the angle into 0..359, so -90 becomes 270 and 450 becomes 90. Values that are not
     * multiples of 90 throw. On success the source is recycled and the new bitmap is returned, and
     * angle 0 returns the source unchanged.
     */
    private static Bitmap rotateBitmap(Bitmap source, Context application, int angle) {
		Bitmap resultBitmap = null;
		while(angle < 0){
			angle += 360;
		}
		while(angle >= 360) {
			angle -= 360;
		}
		if(angle != 0) {
			if(angle == 90 || angle == 180 || angle == 270) {
				try {
					// The single-pass loop lets a null source break out, so null is returned.
					do {
						if(source == null) {
							UiUtils.showToast("Could not rotate picture");
							source = null;
							break;
						}

						int width;
						int height;
						// For 90 and 270 the dimensions swap, so a 400x300 source needs a 300x400
						// target.
						if(angle % 180 == 0) {
							width = source.getWidth();
							height = source.getHeight();
						} else {
							width = source.getHeight();
							height = source.getWidth();
						}

						resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(resultBitmap);
						// Rotating about the origin moves the image out of view, so the canvas is
						// shifted first. At 90 the point (x,y) maps to (-y,x), so shifting by
						// width brings it back in.
						if(angle == 90) {
							canvas.translate(width, 0);
						} else if(angle == 180) {
							canvas.translate(width, height);
						} else if(angle == 270) {
							canvas.translate(0, height);
						}
						canvas.rotate(angle, 0, 0);
						canvas.drawBitmap(source, 0, 0, null);
						source.recycle();
						source = resultBitmap;
					} while(false);
				} catch(OutOfMemoryError older) {
					// Once the target bitmap was allocated, it is released and the retry works on the source
					if(resultBitmap != null) {
						resultBitmap.recycle();
					}
					source.isRecycled();
					System.gc();
					try {
						// Halves the resolution, then rotates again. The recursion repeats if
						// memory is still short.
						source = CameraCapture.rotateBitmap(CameraCapture.downscaleBitmap(source, application, 2), application, angle); // Try again with down scaled source
					} catch(IOException e) {
						e.getMessage();
						return null;
					}
				}
			} else {
				throw new RuntimeException("invalid angle "+angle+" expected multiple of 90");
			}
		}
		return source;
	}

	/**
	 * With sampleSize 2 the source is first written as a JPEG at quality 90 to the private file
	 * "resizingTheFace" and recycled. The file is then decoded at that sample size. On each
	 * OutOfMemoryError the sample size doubles (2, 4, 8, and so on) and the same file is decoded
	 * again without being rewritten. Any other starting value needs that file to exist already.
	 */
	private static Bitmap downscaleBitmap(Bitmap source, Context application, int sampleSize) throws IOException {
		Bitmap resultBitmap = null;
		while(true) {
			if(sampleSize == 2) {
				FileOutputStream fos = application.openFileOutput("resizingTheFace", Context.MODE_PRIVATE);
				source.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				source.recycle();
				resultBitmap = null;
			}

			FileInputStream inStream = application.openFileInput("resizingTheFace");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = sampleSize;
			try {
				resultBitmap = BitmapFactory.decodeStream(inStream, null, options);
				inStream.close();
				return resultBitmap;
			} catch(OutOfMemoryError oom) {
				inStream.close();
				System.gc();
				sampleSize *= 2;
			}
		}
	}

	@Override
	public final boolean onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled capture, returns false without touching state.
		if(requestCode == cameraRequestCode && resultCode == activity.RESULT_OK) {
			boolean result = false;
			Uri loadUri = null;
			resolveOutputUri(data);
			loadUri = imageUri;
			String loadPath = FileUtils.getPathFromUri(loadUri);
			File imageFile = new File(loadPath);

			activity.getContentResolver().notifyChange(loadUri, null);
			int orientation = -1;

			try {
				try {
					ExifInterface exif = new ExifInterface(loadPath);
					// The MediaStore value comes first. A result of 0 or -1 (not found) falls back
					// to the EXIF tag, which defaults to ORIENTATION_NORMAL.
					orientation = queryMediaStoreOrientation(loadPath, activity);
					if (orientation <= 0) {                 //could return 0 
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					}
				} catch (IOException e) {
				}

				// Accepts both EXIF orientation codes and plain degrees
				if (orientation != -1) {
					// EXIF codes (ROTATE_90 = 6, ROTATE_180 = 3, ROTATE_270 = 8) and MediaStore
					// degrees cannot collide, so one switch maps both. NORMAL and any other value
					// give 0.
					switch (orientation) {
						case 90:
							photoRotation = 90;
							break;

						case 180:
							photoRotation = 180;
							break;

						case 270:
							photoRotation = 270;
							break;

						case ExifInterface.ORIENTATION_ROTATE_90:
							photoRotation = 90;
							break;

						case ExifInterface.ORIENTATION_ROTATE_270:
							photoRotation = 270;
							break;

						case ExifInterface.ORIENTATION_ROTATE_180:
							photoRotation = 180;
							break;

					default:
						photoRotation = 0;
					}
				} else {
					photoRotation = 0;
				}

                if(photoRotation != 0) {
                    photo = BitmapUtils.loadBitmap(imageFile, null, BitmapUtils.getMaxDimension());
                } else {
                    photo = BitmapUtils.loadBitmap(imageFile, Bitmap.Config.ARGB_8888, BitmapUtils.getMaxDimension());
                }
				// True only when a bitmap was loaded. Any exception shows a toast and leaves the
				// result false.
				if(photo != null) {
					result = true;
				}
			} catch (Exception e) {
				Toast.makeText(activity, "Failed to load", Toast.LENGTH_SHORT).show();
			}
			return result;
		} else return false;
	}

    @Override
    public final Bitmap handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Bitmap result = null;
        if(onActivityResult(activity, requestCode, resultCode, data)) {
            // Loads the image, then rotates it. takeBitmap empties photo, so the caller owns the
            // returned bitmap, and a nonzero rotation recycles the unrotated one.
            result = rotateBitmap(takeBitmap(), activity, this.photoRotation);
        }
        return result;
    }
}
