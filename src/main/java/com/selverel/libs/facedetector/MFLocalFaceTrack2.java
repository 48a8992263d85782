package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.SystemClock;

import com.selverel.libs.signal.LifecycleActivity;
import com.selverel.libs.facedetector.drawables.PointsDrawable;
import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.Preconditions;
import com.selverel.utils.ElapsedTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A face tracker with auto-recover (when optical flow loses the face)
 *
 * Methodology
 * 1. Face detect to get points
 * 2. Optical flow to find points
 * 3. Follow up by face tracking to find errors
 */
@SuppressWarnings("deprecation")
public class MFLocalFaceTrack2 {
	public static final double BAD_POINTS_RESET_THRESHOLD = 0.08;
	public static final double DEFAULT_FACE_RESET_THRESHOLD = 0.045;
	public static final int DEFAULT_NUM_FRAMES_UNTIL_RESET = 50;
	public static final float FACE_TRACK_EYE_SCALE = 2.0F;
	public static final float FACE_TRACK_FACE_SCALE = 1.5F;
	public static final int FACE_TRACK_FACE_SIZE = 50;
	public static final float FACE_TRACK_MOUTH_SCALE = 1.5F;
	public static final double MAX_FACE_RESET_THRESHOLD = 0.1;
	public static final double MIN_FACE_RESET_THRESHOLD = 0.04;
	public static final int NUMBER_OF_CORRELATION = 5;
	public static final int NUMBER_OF_FACEPOINTS = 40;
	public static final double OPTICAL_FLOW_SCORE_CONSTANT = 50.0;
	public static final int POINT_EYE_LENGTH = 8;
	public static final int POINT_INNER_MOUTH_LENGTH = 8;
	public static final int POINT_INNER_MOUTH_START = 32;
	public static final int POINT_LEFT_EYE_START = 4;
	public static final int POINT_OUTER_MOUTH_LENGTH = 12;
	public static final int POINT_OUTER_MOUTH_START = 20;
	public static final int POINT_RIGHT_EYE_START = 12;
	public static final float TEMPLATE_FACE_SCALE = 0.5F;

	static final String TAG = MFLocalFaceTrack2.class.getSimpleName();

	///////////////////////////////
	// Delegate

	public interface OnCalibrateListener {
		/**
		 * If {@link MFLocalFaceTrack2#calibrate(Bitmap)} returns true, then this will be called with params.
		 * @param bitmap the original bitmap given at {@link MFLocalFaceTrack2#calibrate(Bitmap)}
		 */
		void onCalibrateStarted(MFLocalFaceTrack2 protocol, Bitmap bitmap);

		/**
		 * If {@link MFLocalFaceTrack2#calibrate(Bitmap)} returns true, this will be called at end
		 * @param success true if took a valid sample to calibrate to, false if not
		 */
		void onCalibrateFinished(MFLocalFaceTrack2 protocol, boolean success);
	}
	
	public interface OnPointsUpdateListener {
		/**
		 * Update display with the current points
		 * @param pointsReference calculated m points
		 * @param noFaceFound true if we are sure we cannot find face, false otherwise
		 * @param trackingIsLost true if we are sure tracking is lost and we may need to reset
		 */
		void onPointsUpdated(MFLocalFaceTrack2 protocol, float[] pointsReference, 
				boolean noFaceFound, boolean trackingIsLost);
	}
	
	public interface OnFrameResetListener {
		/**
		 * Called if the frame is forced to redo calibration / reset to calibration points.
		 * @param bitmap current frame, BITMAP CAN ONLY BE USED FOR READ, MUSTNT BE MODIFIED
		 * @param pointsReference calculated m points
		 */
		void onFrameReset(MFLocalFaceTrack2 protocol, Bitmap bitmap, float[] 
				pointsReference);
	}

	/** Interface for when debug info needs to be propagated out of the class */
	public interface DebugDelegate {
		/**
		 * Update display with a bitmap and points used for calibration
		 * @param pointsReference calculated m points
		 */
		void onReferenceUpdated(MFLocalFaceTrack2 protocol, Bitmap bitmap, float[] pointsReference);
		
		/**
		 * Update display with pixel difference (global and coarse)
		 */
		void onDifferenceObtained(MFLocalFaceTrack2 protocol, String overallValues,
				String leftEye, String rightEye, String mouth);
		
		/**
		 * Update display with tracking values
		 */
		void onVerified(MFLocalFaceTrack2 protocol, String knownValues,
				String flowValues, float[] outlineBox);
		
		/**
		 * Update display with points
		 */
		void onPointsUpdated(MFLocalFaceTrack2 protocol, List<PointsDrawable.Points> pointsList);

		/** User had updated the coordinates on camera */
		void onCameraFaceCoordsUpdated(MFLocalFaceTrack2 protocol, float[] cameraFaceCoordsNext);
	}

	/** Feature selector for the partial resets */
	public static class ResetFeature {
		public static final int ALL = 3;
		public static final int LEFT_EYE = 0;
		public static final int MOUTH = 2;
		public static final int RIGHT_EYE = 1;
	}

	/** Indices into the face track score array */
	public static class FaceTrackScore {
		public static final int FACE = 0;
		public static final int LEFT_EYE = 1;
		public static final int MOUTH = 3;
		public static final int RIGHT_EYE = 2;
		public static final int SIZE = 4;
	}
	
	OnCalibrateListener mOnCalibrateListener;
	OnPointsUpdateListener mOnPointsUpdateListener;
	OnFrameResetListener mOnFrameResetListener;
	
	DebugDelegate mDebugDelegate;
	
	// forces full reset on next correction
	boolean mForceFullReset; 

	// face coordinates at the time the reference was taken
	float[] mCameraFaceCoordsRef;

	// reference geometry ratios of eyes and mouth
	float mGeometryELMRatio;
	float mGeometryELRatio;
	float mGeometryEMRatio;
	float mGeometryERMRatio;
	float mGeometryERRatio;
	float mGeometryMRatio;

	Bitmap mGrayFaceTemplate;
	Bitmap mGrayLeftEyeTemplate;
	Bitmap mGrayMouthTemplate;
	Bitmap mGrayNext;
	Bitmap mGrayPrevious;
	Bitmap mGrayRightEyeTemplate;
	Bitmap mRGBMemOpt;
	Bitmap mRGBMemOpt2;
	Bitmap mRGBNextSmall;
	Bitmap mRGBReferenceSmall;

	public int partialReset = 0;
	Paint tmpPaint = new Paint();

	float[] mPointsReference = new float[NUMBER_OF_FACEPOINTS];
	float[] mPointsPrevious;
	float[] mPointsNext;
	int[] mAverageRGBReference;
	double[] mFaceCorrelations;
	double[] mLeftEyeCorrelations;
	double[] mRightEyeCorrelations;
	double[] mMouthCorrelations;
	double mFaceCorrelationRef;
	double mLeftEyeCorrelationRef;
	double mRightEyeCorrelationRef;
	double mMouthCorrelationRef;
	int mCameraPreviewWidth;
	int mCameraPreviewHeight;
	int mDisplayWidth;
	int mDisplayHeight;
	float[] mCameraFaceCoordsNext;
	double[] mFaceTrackScores;
	final Object mPointsPreviousLock;
	final Object mCameraFaceCoordsNextLock;
	final Object mFaceTrackScoreLock;

	public void setOnCalibrateListener(OnCalibrateListener l) {mOnCalibrateListener = l;}
	public void setOnPointsUpdateListener(OnPointsUpdateListener l) {mOnPointsUpdateListener = l;}
	public void setOnFrameResetListener(OnFrameResetListener l) {mOnFrameResetListener = l;}
	public void setDebugDelegate(DebugDelegate delegate) {mDebugDelegate = delegate;}
	public void forceFullReset()
	{
		mForceFullReset = true;
	}
	
	public MFLocalFaceTrack2(LifecycleActivity activity) {
		// register the worker threads with the activity
		mCalibrateAndErrorThread = new WorkerThread();
		mFaceTrackingThread = new WorkerThread();
		activity.signals.connectAll(mCalibrateAndErrorThread);
		activity.signals.connectAll(mFaceTrackingThread);
		mCalibrateAndErrorThread.start();
		mFaceTrackingThread.start();

		for (int i = 0; i < NUMBER_OF_FACEPOINTS; i++) mPointsReference[i] = 0.f;
		// Previous and next are separate copies, not aliases. Later arraycopy calls write into
		// each of them independently.
		mPointsPrevious = mPointsReference.clone();
		mPointsNext = mPointsReference.clone();

		mAverageRGBReference = new int[3];
		for (int i = 0; i < 3; i++)
			mAverageRGBReference[i] = 0;

		mFaceCorrelations = new double[NUMBER_OF_CORRELATION];
		for (int i = 0; i < NUMBER_OF_CORRELATION; i++)
			mFaceCorrelations[i] = 0.;
		mLeftEyeCorrelations = mFaceCorrelations.clone();
		mRightEyeCorrelations = mFaceCorrelations.clone();
		mMouthCorrelations = mFaceCorrelations.clone();

		mFaceCorrelationRef = 0.;
		mLeftEyeCorrelationRef = 0.;
		mRightEyeCorrelationRef = 0.;
		mMouthCorrelationRef = 0.;

		mCameraPreviewWidth = -1;
		mCameraPreviewHeight = -1;
		mDisplayWidth = -1;
		mDisplayHeight = -1;

		mCameraFaceCoordsNext = null;

		mFaceTrackScores = new double[FaceTrackScore.SIZE];
		for (int i = 0; i < mFaceTrackScores.length; i++)
			mFaceTrackScores[i] = 0.;

		mPointsPreviousLock = new Object();
		mCameraFaceCoordsNextLock = new Object();
		mFaceTrackScoreLock = new Object();

		mIsCalibrating = false;
		// Both flags start true, so the first tracked frame and the first error check both begin
		// from a reset state.
		mResetOpticalFlow = true;
		mResetFaceTrack = true;
		mNumErrorTrack = 0;
		mNumErrorTrackSkips = 0;
		mNumFaceTrackSkips = 0;
		mNumFramesSinceReset = 0;
		mNumFramesUntilReset = DEFAULT_NUM_FRAMES_UNTIL_RESET;
		mNumFramesWithNoFace = 0;
		mNumFailedReset = 0;
		mOpticalFlowTimer = new ElapsedTimer();
		mOpticalFlowFPS = 0.;

		mErrorTimer = new ElapsedTimer();
	}
	
	final void updateReference(Bitmap rgbBitmap, Bitmap grayBitmap, int[] pointsReference,
						 Bitmap originalBitmap) {
		// The detector's integer points are copied into floats, so at most NUMBER_OF_FACEPOINTS
		// values fit.
		for(int i = 0; i < pointsReference.length; i++) {
			mPointsReference[i] = pointsReference[i];
		}
		// Previous and next both restart from the new reference, so tracking resumes from the
		// detected points.
		System.arraycopy(mPointsReference, 0, mPointsPrevious, 0, mPointsReference.length);
		System.arraycopy(mPointsReference, 0, mPointsNext, 0, mPointsReference.length);

		// The scale reads mPointsReference and the preview size. It must therefore run after the
		// reference points are copied above, and after calibrate has set the preview size.
		double scale = getFaceTrackingScale();
		mRGBReferenceSmall = BitmapUtils.resize(rgbBitmap, (int)(rgbBitmap.getWidth() * scale),
				(int)(rgbBitmap.getHeight() * scale), Bitmap.Config.ARGB_8888, true);

		JNIWrapper.jniGetRGBAverage(mRGBReferenceSmall, mAverageRGBReference);

		float[] pointsForGeometry = mPointsReference.clone();
		// Get rect for eyes and mouth (needed for geometry assumptions)
		RectF rectLeftEye = MFLocalFaceTrack2.getLeftEyeBox(pointsForGeometry);
		RectF rectRightEye = MFLocalFaceTrack2.getRightEyeBox(pointsForGeometry);
		RectF rectMouth = MFLocalFaceTrack2.getMouthBox(pointsForGeometry);
		// update reference geometry assumptions

		mGeometryELRatio = rectLeftEye.width() / rectLeftEye.height();
		mGeometryERRatio = rectRightEye.width() / rectRightEye.height();
		mGeometryMRatio = rectMouth.width() / rectMouth.height();
		// This is the mouth area relative to each eye's area. doGeometryMakeSense later accepts
		// values within a factor of 3 of these.
		mGeometryELMRatio = rectMouth.width() * rectMouth.height()
				/ (rectLeftEye.width() * rectLeftEye.height());
		mGeometryERMRatio = rectMouth.width() * rectMouth.height()
				/ (rectRightEye.width() * rectRightEye.height());
		// This ratio is the horizontal distance between the eye centres divided by the vertical
		// distance from their midpoint down to the mouth centre. For example, eye centres at x 100
		// and 200 with y 150, and a mouth centre at y 250, give 100 / 100 = 1.
		mGeometryEMRatio = (rectRightEye.centerX() - rectLeftEye.centerX())
				/ (rectMouth.centerY() - (rectLeftEye.centerY() + rectRightEye.centerY()) / 2.f);

		mCameraFaceCoordsRef = getCameraFaceCoordinates();
		// Templates are built only when the camera face rect is known. Without them canResetFace
		// stays false, and no partial or full reset happens.
		if (mCameraFaceCoordsRef != null) {
			//create templates now using reference points
			//if face coordinates are available
			Paint debugPaint = new Paint();
			debugPaint.setColor(Color.WHITE);
			// eyes
			RectF rectF = getLeftEyeBox(mPointsReference);
			RectF rectRightEyeTemplate = getRightEyeBox(mPointsReference);
			RectF rectMouthTemplate = getMouthBox(mPointsReference);
			// The eye and mouth templates are cut from the full-size gray frame with the
			// unexpanded reference boxes, truncated to whole pixels.
			mGrayLeftEyeTemplate = BitmapUtils.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ALPHA_8);
			new Canvas(mGrayLeftEyeTemplate).drawBitmap(grayBitmap, -rectF.left, -rectF.top, debugPaint);

			mGrayRightEyeTemplate = BitmapUtils.createBitmap((int) rectRightEyeTemplate.width(),
					(int) rectRightEyeTemplate.height(), Bitmap.Config.ALPHA_8);
			new Canvas(mGrayRightEyeTemplate).drawBitmap(grayBitmap, -rectRightEyeTemplate.left,
					-rectRightEyeTemplate.top, debugPaint);

			// mouth
			mGrayMouthTemplate = BitmapUtils.createBitmap((int) rectMouthTemplate.width(),
					(int) rectMouthTemplate.height(), Bitmap.Config.ALPHA_8);
			new Canvas(mGrayMouthTemplate).drawBitmap(grayBitmap, -rectMouthTemplate.left,
					-rectMouthTemplate.top, debugPaint);

			// face
			Rect trackingCoord = new Rect((int) mCameraFaceCoordsRef[0], (int) mCameraFaceCoordsRef[1],
					(int) mCameraFaceCoordsRef[2], (int) mCameraFaceCoordsRef[3]);
			// The face template is the camera face rect scaled by TEMPLATE_FACE_SCALE. For
			// example, a 200 x 240 face gives a 100 x 120 template. Filtering smooths the
			// downscale.
			RectF resizeFace = new RectF(0, 0, (int) ((mCameraFaceCoordsRef[2] - mCameraFaceCoordsRef[0]) * TEMPLATE_FACE_SCALE),
					(int) ((mCameraFaceCoordsRef[3] - mCameraFaceCoordsRef[1]) * TEMPLATE_FACE_SCALE));
			mGrayFaceTemplate = BitmapUtils.createBitmap((int) resizeFace.width(), (int) resizeFace.height(), Bitmap.Config.ALPHA_8);
			Canvas resizeCanvas = new Canvas(mGrayFaceTemplate);
			debugPaint.setFilterBitmap(true);
			resizeCanvas.drawBitmap(grayBitmap, trackingCoord, resizeFace, debugPaint);
		}

		if (mDebugDelegate != null) {
			mDebugDelegate.onReferenceUpdated(this, originalBitmap, pointsForGeometry);
		}
	}

	/**
	 * Both the coordinates from calibration time and current ones are needed, because a full reset
	 * maps one onto the other.
	 */
	public boolean isFaceTrackingCoordsAvailable() {
		return mCameraFaceCoordsRef != null && getCameraFaceCoordinates() != null;
	}

	public boolean canResetFace() {
		return mGrayFaceTemplate != null && mGrayLeftEyeTemplate != null && mGrayRightEyeTemplate != null &&
				mGrayMouthTemplate != null && isFaceTrackingCoordsAvailable();
	}

	// thread dedicated for error and calibration, and has its own variables below
	WorkerThread mCalibrateAndErrorThread;
	// only calibration set it to true
	boolean mIsCalibrating;
	// thread dedicated to face detection
	WorkerThread mFaceTrackingThread;

	// Set when reference variables have changed, and again set once tracker variables are reset
	boolean mResetOpticalFlow;
	// True anytime reference variable is changed has to reset tracking variables
	boolean mResetFaceTrack;
	
	/**
	 * Face tracking continuosly track errors after we have found the "perfect" reference point.
	 * This keeps track of number of sequenced errors frames.
	 */
	int mNumErrorTrack;
	private int mNumErrorTrackSkips;
	private int mNumFaceTrackSkips;

	/**
	 * How many frames since the reference was last set
	 */
	private long mNumFramesSinceReset;

	/**
	 * Every M frames, perform a full reset if needed
	 */
	private long mNumFramesUntilReset;
	
	/**
	 * Every frame, check if some indicator (optical flow OR face track error) is high.
	 * If it is, save into this variable. If both low, set to zero.
	 * Once this variable is above N, we are removed from tracking
	 */
	private long mNumFramesWithNoFace;

	/**
	 * How many resets failed (as in, the reset points are the same as point before reset)
	 */
	private long mNumFailedReset;

	private final ElapsedTimer mOpticalFlowTimer;
	private double mOpticalFlowFPS;
	private final ElapsedTimer mErrorTimer;

	//////////////////////////////////////////////////////////
	////////////////////// CALIBRATE /////////////////////////
	//////////////////////////////////////////////////////////

	/**
	 * Calibrate / setup reference variables
	 */
	public boolean calibrate(final Bitmap bitmap) {
		boolean didCalibrate;
		setCameraPreviewSize(bitmap.getWidth(), bitmap.getHeight());
		// Only one calibration runs at a time. A request made during another is refused and
		// returns false, although the preview size above has already been updated.
		if (mIsCalibrating) {
			didCalibrate = false;
		} else {
			didCalibrate = true;
			mIsCalibrating = true;

			// remove all pending operations since we are resetting
			mCalibrateAndErrorThread.clear();

			mCalibrateAndErrorThread.post(new Runnable() {
				@Override
				public void run() {
					boolean isSampleValid = false;

					if (mOnCalibrateListener != null) {
						mOnCalibrateListener.onCalibrateStarted(MFLocalFaceTrack2.this, bitmap);
					}
					Bitmap rgbBitmap = JNIWrapper.copy(bitmap, null);
					Bitmap grayBitmap = JNIWrapper.convertToGreyscale(bitmap, null);
					int[] pointsReference = MFLocalFaceDetect.detect(bitmap);
					if (pointsReference != null) {
						isSampleValid = true;
						updateReference(rgbBitmap, grayBitmap, pointsReference, bitmap);
					} else {
						String TAG = MFLocalFaceTrack2.TAG;
					}

					// in order to fully refresh data in the tracking thread, need to do this calls
					mResetOpticalFlow = true;
					mResetFaceTrack = true;

					mIsCalibrating = false;
					mForceFullReset = true;
					if (mOnCalibrateListener != null) {
						mOnCalibrateListener.onCalibrateFinished(MFLocalFaceTrack2.this, isSampleValid);
					}
					// onCalibrateFinished is always called. onFrameReset is called only when the
					// detector found points, and it receives a copy of the reference points.
					if (isSampleValid && mOnFrameResetListener != null) {
						mOnFrameResetListener.onFrameReset(MFLocalFaceTrack2.this,
								bitmap, mPointsReference.clone());
					}
				}
			});
		}
		return didCalibrate;
	}

	//////////////////////////////////////////////////////////
	///////////////////// TRACK ERROR ////////////////////////
	//////////////////////////////////////////////////////////

	// detect face coordinates in the rgb frame
	public void findFace(final Bitmap bitmap) {
		// A frame arriving while detection is still busy is dropped and only counted. The null
		// check therefore runs only on frames that are actually used.
		if (!mFaceTrackingThread.isIdle()) {
			mNumFaceTrackSkips++;
		} else {
			if(bitmap == null) {
				throw new NullPointerException("data is null");
			}

			if (mNumFaceTrackSkips > 0) {
				mNumFaceTrackSkips = 0;
			}

			if (bitmap.isRecycled()) {
				//app should not be recycling a bitmap before we use it
				throw new RuntimeException("you must not give a recycled bitmap");
			}

			JNIWrapper.checkValidBitmap(bitmap);
			mFaceTrackingThread.post(new Runnable() {
				@Override
				public void run() {
					// The bitmap is checked again because it may be recycled between posting and
					// running.
					if (bitmap.isRecycled()) {
						//app should not be recycling a bitmap before we use it
						throw new RuntimeException("bitmap got recycled before we could use it");
					}

					JNIWrapper.checkValidBitmap(bitmap);
					float newCoords[] = JNIWrapper.faceDetectionWithOpenCV2(bitmap);
					//check if coordinates are all zero
					if(newCoords != null && newCoords[0] == 0 && newCoords[1] == 0
							&& newCoords[2] == 0 && newCoords[3] == 0) {
						// An all-zero rect from native detection means no face, so it is stored as
						// null.
						newCoords = null;
					}

					setCameraFaceCoordinates(newCoords);
				}
			});
		}
	}

	public void findError(final Bitmap bitmap) {
		// Error checks are skipped during calibration, before any reference exists, and while the
		// worker is still busy with an earlier job.
		if (mIsCalibrating) {
			mNumErrorTrackSkips++;
		} else if (mRGBReferenceSmall == null) {
			mNumErrorTrackSkips++;
		} else if (!mCalibrateAndErrorThread.isIdle()) {
			mNumErrorTrackSkips++;
		} else {
			if (mNumErrorTrackSkips > 0) {
				mNumErrorTrackSkips = 0;
			}

			// Error checks are throttled to at most one every 500 ms. The timer restarts before
			// posting, so the spacing counts from when each check is posted.
			if (mErrorTimer.elapsedMillis() < 500L) {
				// only perform error check when we have waited long enough from last check
				return;
			} else {
				mErrorTimer.startTime = SystemClock.elapsedRealtime();
			}

			mCalibrateAndErrorThread.post(new Runnable() {
				@Override
				public void run() {
					/* Tracking process
					 *		Find error and avg diff between reference and ourselves
					 * 		Adjust facetrackScores
					 */
					if (mResetFaceTrack) {
						// The counter restarts after each new reference, so the baseline is
						// rebuilt from fresh samples.
						mNumErrorTrack = 0;
						mResetFaceTrack = false;
					}

					// The frame is copied into a reused buffer, then scaled to exactly the
					// reference's small size, so correlations compare images of equal size.
					mRGBMemOpt = JNIWrapper.copy(bitmap, mRGBMemOpt);
					mRGBNextSmall = BitmapUtils.resize(mRGBMemOpt, mRGBReferenceSmall.getWidth(),
							mRGBReferenceSmall.getHeight(), Bitmap.Config.ARGB_8888, true);

					int[] averageRGBNext = mAverageRGBReference.clone();
					JNIWrapper.jniGetRGBAverage(mRGBNextSmall, averageRGBNext);

					int[] diffRGBAverage = new int[3];
					for (int i = 0; i < 3; i++) {
						diffRGBAverage[i] = mAverageRGBReference[i] - averageRGBNext[i];
					}

					double newErrorScores[] = new double[FaceTrackScore.SIZE];
					newErrorScores[FaceTrackScore.FACE] =
							getDeformableCorrelation(FaceTrackScore.FACE);
					newErrorScores[FaceTrackScore.LEFT_EYE] =
							getDeformableCorrelation(FaceTrackScore.LEFT_EYE);
					newErrorScores[FaceTrackScore.RIGHT_EYE] =
							getDeformableCorrelation(FaceTrackScore.RIGHT_EYE);
					newErrorScores[FaceTrackScore.MOUTH] =
							getDeformableCorrelation(FaceTrackScore.MOUTH);

					// Each run moves through three phases. Runs 0 to 4 store raw correlations. Run
					// 5 averages them into the reference values. Only from run 6 on are relative
					// scores written, so mFaceTrackScores keeps its old values (0 after
					// construction) for the first six runs. With the 500 ms throttle, that takes
					// at least about 3 seconds.
					if (mNumErrorTrack < NUMBER_OF_CORRELATION) {
						mFaceCorrelations[mNumErrorTrack] = newErrorScores[FaceTrackScore.FACE];
						mLeftEyeCorrelations[mNumErrorTrack] = newErrorScores[FaceTrackScore.LEFT_EYE];
						mRightEyeCorrelations[mNumErrorTrack] = newErrorScores[FaceTrackScore.RIGHT_EYE];
						mMouthCorrelations[mNumErrorTrack] = newErrorScores[FaceTrackScore.MOUTH];
					} else if (mNumErrorTrack == NUMBER_OF_CORRELATION) {
						double totalFaceCorrelations = 0.;
						double totalLeftEyeCorrelations = 0.;
						double totalRightEyeCorrelations = 0.;
						double totalMouthCorrelations = 0.;
						for (int i = 0; i < NUMBER_OF_CORRELATION; i++) {
							totalFaceCorrelations += mFaceCorrelations[i];
							totalLeftEyeCorrelations += mLeftEyeCorrelations[i];
							totalRightEyeCorrelations += mRightEyeCorrelations[i];
							totalMouthCorrelations += mMouthCorrelations[i];
						}
						mFaceCorrelationRef = totalFaceCorrelations / NUMBER_OF_CORRELATION;
						mLeftEyeCorrelationRef = totalLeftEyeCorrelations / NUMBER_OF_CORRELATION;
						mRightEyeCorrelationRef = totalRightEyeCorrelations / NUMBER_OF_CORRELATION;
						mMouthCorrelationRef = totalMouthCorrelations / NUMBER_OF_CORRELATION;
					} else {
						// Each score is the relative deviation from the averaged baseline. For
						// example, ref 0.8 and current 0.4 give |0.4 - 0.8| / 0.8 = 0.5. The lock
						// pairs with the copy taken in findNextPointsWithOpticalFlow, which runs
						// on another thread.
						synchronized (mFaceTrackScoreLock) {
							mFaceTrackScores[FaceTrackScore.FACE] =
									Math.abs(newErrorScores[FaceTrackScore.FACE]
									- mFaceCorrelationRef) / mFaceCorrelationRef;
							mFaceTrackScores[FaceTrackScore.LEFT_EYE] =
									Math.abs(newErrorScores[FaceTrackScore.LEFT_EYE]
									- mLeftEyeCorrelationRef) / mLeftEyeCorrelationRef;
							mFaceTrackScores[FaceTrackScore.RIGHT_EYE] =
									Math.abs(newErrorScores[FaceTrackScore.RIGHT_EYE]
									- mRightEyeCorrelationRef) / mRightEyeCorrelationRef;
							mFaceTrackScores[FaceTrackScore.MOUTH] =
									Math.abs(newErrorScores[FaceTrackScore.MOUTH]
									- mMouthCorrelationRef) / mMouthCorrelationRef;
						}
					}

					mNumErrorTrack++;
					// Wrapping back to NUMBER_OF_CORRELATION + 1 (6) keeps the counter past the
					// averaging step. Without it the counter would go negative, and the sample
					// branch above would then index the arrays with a negative value.
					if (mNumErrorTrack == Integer.MAX_VALUE) {
						mNumErrorTrack = NUMBER_OF_CORRELATION + 1;
						String TAG = MFLocalFaceTrack2.TAG;
					}

					if (mDebugDelegate != null) {
						double[] tmpFaceTrackScores;
						synchronized (mFaceTrackScoreLock) {
							tmpFaceTrackScores = mFaceTrackScores.clone();
						}
						mDebugDelegate.onDifferenceObtained(MFLocalFaceTrack2.this,
								String.format("FACE: ref %.4f cur %.4f pDiff %.4f",
										mFaceCorrelationRef,
										newErrorScores[FaceTrackScore.FACE],
										tmpFaceTrackScores[FaceTrackScore.FACE]),
								String.format("LEFT EYE: ref %.4f cur %.4f pDiff %.4f",
										mLeftEyeCorrelationRef,
										newErrorScores[FaceTrackScore.LEFT_EYE],
										tmpFaceTrackScores[FaceTrackScore.LEFT_EYE]),
								String.format("RIGHT EYE: ref %.4f cur %.4f pDiff %.4f",
										mRightEyeCorrelationRef,
										newErrorScores[FaceTrackScore.RIGHT_EYE],
										tmpFaceTrackScores[FaceTrackScore.RIGHT_EYE]),
								String.format("MOUTH: ref %.4f cur %.4f pDiff %.4f",
										mMouthCorrelationRef,
										newErrorScores[FaceTrackScore.MOUTH],
										tmpFaceTrackScores[FaceTrackScore.MOUTH]));
					}
				}
			});
		}

	}

	//////////////////////////////////////////////////////////
	//////////////////// FIND POINTS /////////////////////////
	//////////////////////////////////////////////////////////
	public void findNextPointsWithOpticalFlow(Bitmap bitmap) {
		setCameraPreviewSize(bitmap.getWidth(), bitmap.getHeight());
		if (!mIsCalibrating) {
			ElapsedTimer timer = new ElapsedTimer();

			// After a reset, the previous gray image is the current frame, so the first flow step
			// compares the frame with itself. The frame counters also restart here.
			if (mResetOpticalFlow) {
				// Only grayscale if needed
				mGrayPrevious = JNIWrapper.convertToGreyscale(bitmap, mGrayPrevious);

				// reset all of the stuff in tracking
				mNumFramesSinceReset = 0;
				mNumFramesUntilReset = DEFAULT_NUM_FRAMES_UNTIL_RESET;
				mNumFramesWithNoFace = 0;
				mNumFailedReset = 0;
				mResetOpticalFlow = false;
			}

			timer.log("findNextPointsWithOpticalFlow calling convertToGreyscale");
			mGrayNext = JNIWrapper.convertToGreyscale(bitmap, mGrayNext);
			timer.log("findNextPointsWithOpticalFlow convert gray");
			timer.startTime = SystemClock.elapsedRealtime();

			// The native score is divided by 50 before use. The score is shown only in the debug
			// output below.
			double opticalFlowScore = (double)JNIWrapper.jniOpticalFlow(
					mGrayPrevious, mGrayNext,
					mPointsReference,
					mPointsPrevious,
					mPointsNext) / OPTICAL_FLOW_SCORE_CONSTANT;
			timer.log("findNextPointsWithOpticalFlow jniOpticalFlow");
			timer.startTime = SystemClock.elapsedRealtime();
			double faceScoresCopy[];
			// This copy is taken under the lock because the error thread writes the scores
			// concurrently.
			synchronized (mFaceTrackScoreLock) {
				faceScoresCopy = mFaceTrackScores.clone();
			}
			mNumFramesSinceReset++;
			mNumFramesUntilReset--;

			// Use 5% for current, and 95% for previous values
			mOpticalFlowFPS = mOpticalFlowFPS * 0.95
					+ 1. / mOpticalFlowTimer.elapsedSeconds() * 0.05;
			// For example, a previous estimate of 20 and a frame taking 0.025 s (40 FPS) give 20 *
			// 0.95 + 40 * 0.05 = 21. The timer restarts only after being read, so each sample
			// spans exactly one call to the next.
			mOpticalFlowTimer.startTime = SystemClock.elapsedRealtime();

			verifyPoints(mPointsNext, opticalFlowScore, faceScoresCopy, mGrayNext, bitmap,
					bitmap.getWidth(), bitmap.getHeight());

			// Swap grey data to save on a copy operation
			timer.log("findNextPointsWithOpticalFlow verify");
			timer.startTime = SystemClock.elapsedRealtime();
			// Swapping makes this frame's gray image the previous one for the next call. The old
			// previous buffer becomes the target that convertToGreyscale refills.
			Bitmap tmp = mGrayPrevious;
			mGrayPrevious = mGrayNext;
			mGrayNext = tmp;
		}
	}

	/**
	 * faceFeature must be one of the four FaceTrackScore indices. The reference box in the
	 * reference image is compared with the box around the last verified points in the newest small
	 * frame. Both boxes are scaled into small-image pixels.
	 */
	final double getDeformableCorrelation(int faceFeature) {
		float[] pointsRef = null;
		float[] pointsNext = null;
		synchronized (mPointsPreviousLock) {
		switch (faceFeature) {
			case FaceTrackScore.FACE:
				pointsRef = getFaceCoords(mPointsReference,
						mCameraPreviewWidth, mCameraPreviewHeight);
				pointsNext = getFaceCoords(mPointsPrevious,
						mCameraPreviewWidth, mCameraPreviewHeight);
				break;
			case FaceTrackScore.LEFT_EYE:
				pointsRef = getLeftEyeCoords(mPointsReference,
						mCameraPreviewWidth, mCameraPreviewHeight);
				pointsNext = getLeftEyeCoords(mPointsPrevious,
						mCameraPreviewWidth, mCameraPreviewHeight);
				break;
			case FaceTrackScore.RIGHT_EYE:
				pointsRef = getRightEyeCoords(mPointsReference,
						mCameraPreviewWidth, mCameraPreviewHeight);
				pointsNext = getRightEyeCoords(mPointsPrevious,
						mCameraPreviewWidth, mCameraPreviewHeight);
				break;
			case FaceTrackScore.MOUTH:
				pointsRef = getMouthCoords(mPointsReference,
						mCameraPreviewWidth, mCameraPreviewHeight);
				pointsNext = getMouthCoords(mPointsPrevious,
						mCameraPreviewWidth, mCameraPreviewHeight);
				break;
			default:
				break;
		}
		}

		double scale = getFaceTrackingScale();
		int[] pointsRefInt = new int[4];
		int[] pointsNextInt = new int[4];

		for (int i = 0; i < 4; i++) {
			pointsRefInt[i] = (int)(pointsRef[i] * scale);
			pointsNextInt[i] = (int)(pointsNext[i] * scale);
		}
		double correlation = JNIWrapper.jniGetDeformableCorrelation(mRGBReferenceSmall,
				mRGBNextSmall, pointsRefInt, pointsNextInt);
		return correlation;
	}

	/**
	 * Check if points make "sense", ie eyes are above lips etc
	 */
	private boolean doPointsMakeSense(float[] points) {
		float[] pointsCopy = points.clone();
		// These compare coordinates at fixed indices of the interleaved array, where even indices
		// are x and odd ones are y. All of them must hold for the points to be accepted.
		boolean leftEyeUpperY = pointsCopy[8] > pointsCopy[4];
		boolean leftEyeLowerY = pointsCopy[11] > pointsCopy[7];
		boolean rightEyeUpperY = pointsCopy[16] > pointsCopy[12];
		boolean rightEyeLowerY = pointsCopy[19] > pointsCopy[15];
		boolean mouthOuterLowerY = pointsCopy[28] > pointsCopy[20];
		boolean mouthInnerLowerY = pointsCopy[31] > pointsCopy[23];
		boolean mouthOuterLowerLowerY = pointsCopy[31] > pointsCopy[25];
		boolean mouthInnerLowerLowerY = pointsCopy[31] > pointsCopy[27];
		boolean mouthEyesUpperY = pointsCopy[16] > pointsCopy[4];

		boolean geometry = doGeometryMakeSense(pointsCopy);
		boolean perspective = doPerspectiveMakeSense(pointsCopy);

		/* Check if big enough */
		boolean areSimilarSize = true;
		if (mCameraFaceCoordsRef != null) {
			// The bounds of the first two points must cover at least 20% of the reference camera
			// face rect's area. This check runs only once a reference rect exists.
			RectF rectNext = getBoundRectF(pointsCopy, 0, 4);
			RectF rectRef = getBoundRectF(mCameraFaceCoordsRef, 0, 4);

			float areaRef = rectRef.width() * rectRef.height();
			float areaNext = rectNext.width() * rectNext.height();
			if (areaNext < areaRef * 0.2f) {
				areSimilarSize = false;
			}
		}// DONE checking area

		return (leftEyeUpperY && leftEyeLowerY && rightEyeUpperY && rightEyeLowerY
				&& mouthOuterLowerY && mouthInnerLowerY && mouthOuterLowerLowerY
				&& mouthInnerLowerLowerY && mouthEyesUpperY
				&& geometry
				&& perspective && areSimilarSize);
	}//DONE checking if points make sense

	/**
	 * Check points make sense by comparing to reference
	 */
	private boolean doGeometryMakeSense(float[] pointsCopy) {
		// compute boxes for eyes and mouth
		RectF rectLeftEye = getLeftEyeBox(pointsCopy);
		RectF rectRightEye = getRightEyeBox(pointsCopy);
		RectF rectMouth = getMouthBox(pointsCopy);

		boolean geometry = true;

		// check if individual boxes make sense
		float ratioLeftEye = rectLeftEye.width() / rectLeftEye.height();
		float ratioRightEye = rectRightEye.width() / rectRightEye.height();
		float ratioMouth = rectMouth.width() / rectMouth.height();
		float diffLeftEye = ratioLeftEye / mGeometryELRatio;
		float diffRightEye = ratioRightEye / mGeometryERRatio;
		float diffMouth = ratioMouth / mGeometryMRatio;

		// Each feature's width-to-height ratio must stay within a factor of 2 of the reference
		// (0.5 to 2).
		if (diffLeftEye > 2 || diffLeftEye < .5) geometry = false;
		if (diffRightEye > 2 || diffRightEye < .5) geometry = false;
		if (diffMouth > 2 || diffMouth < .5) geometry = false;

		// check relationship between eyes and mouth
		if (geometry)
		{
			float mouthLeftEyeRatio = rectMouth.width() * rectMouth.height()
					/ (rectLeftEye.width() * rectLeftEye.height());
			float mouthRightEyeRatio = rectMouth.width() * rectMouth.height()
					/ (rectRightEye.width() * rectRightEye.height());
			float diffMouthLeftEye = mouthLeftEyeRatio / mGeometryELMRatio;
			float diffMouthRightEye = mouthRightEyeRatio / mGeometryERMRatio;

			if (diffMouthLeftEye > 3 || diffMouthLeftEye < 0.33333334f) geometry = false;
			if (diffMouthRightEye > 3 || diffMouthRightEye < 0.33333334f) geometry = false;
		}

		// check that the mouth lies between the eyes horizontally
		if (geometry)
		{
			// The mouth centre must lie 10% to 90% of the way from the left eye centre to the
			// right eye centre. For example, eyes at x 100 and 200 with the mouth at x 150 give
			// 0.5.
			float mouthBetweenEyesRatio = (rectMouth.centerX() - rectLeftEye.centerX()) /
					(rectRightEye.centerX() - rectLeftEye.centerX());
			if (mouthBetweenEyesRatio < 0.1f || mouthBetweenEyesRatio > 0.9f) {
				geometry = false;
			}
		}

		return geometry;
	}

	private boolean doPerspectiveMakeSense(float[] points) {
		RectF rectLeftEye = getLeftEyeBox(points);
		RectF rectRightEye = getRightEyeBox(points);
		RectF rectMouth = getMouthBox(points);

		boolean perspective = true;

		float eyesToMouthRatio = (rectRightEye.centerX() - rectLeftEye.centerX())
				/ (rectMouth.centerY() - (rectLeftEye.centerY() + rectRightEye.centerY()) / 2.f);

		// The eye-spacing-to-mouth-distance ratio must stay between half and twice the reference
		// value.
		if (eyesToMouthRatio < mGeometryEMRatio * .5) {
			perspective = false;
		} else if (eyesToMouthRatio > mGeometryEMRatio * 2) {
			perspective = false;
		}

		if (perspective) {
			float ratioLeftEyeWidth = rectLeftEye.width() / rectRightEye.width();
			float ratioLeftEyeHeight = rectLeftEye.height() / rectRightEye.height();
			// Eyes that differ in width or height by more than about 1.5x are rejected only when
			// the ratio is at or above the reference value. Below it, uneven eyes are tolerated.
			if ((ratioLeftEyeWidth > 1.5 || ratioLeftEyeWidth < 0.67
					|| ratioLeftEyeHeight > 1.5 || ratioLeftEyeHeight < 0.67)
					&& eyesToMouthRatio >= mGeometryEMRatio) {
				perspective = false;
			}
		}

		return perspective;
	}//done checking perspective

	/**
	 * Scale that maps the reference face box to FACE_TRACK_FACE_SIZE pixels
	 */
	private double getFaceTrackingScale() {
		float[] rectFace = getFaceCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
		float width = rectFace[2] - rectFace[0];
		float height = rectFace[3] - rectFace[1];
		// This maps the larger side of the expanded face box to 50 pixels. For example, point
		// bounds of 100 x 160 expand by 1.5 to 150 x 240 (before clamping), giving 50 / 240 ≈
		// 0.208.
		return FACE_TRACK_FACE_SIZE / Math.max(width, height);
	}

	/**
	 * Check the tracked points, reset them partially or fully when needed and notify listeners
	 */
	private void verifyPoints(float[] points, double opticalFlowScore, double[] faceTrackScores,
							  Bitmap grayBitmap, Bitmap rgbBitmap, int width, int height) {
		Preconditions.checkState(points.length == NUMBER_OF_FACEPOINTS,
				"Number of points must be 40 instead of " + points.length);
		// This snapshot is compared after the resets to tell whether any reset moved the points.
		float[] pointsBeforeReset = points.clone();
		double threshold = DEFAULT_FACE_RESET_THRESHOLD;
		boolean badPoints = false;
		// When the countdown reaches zero, this frame uses the lower threshold Math.min(0.045,
		// 0.04) = 0.04. The countdown is then reloaded to about three seconds' worth of frames,
		// for example 60 at 20 FPS.
		boolean frameValid = mNumFramesUntilReset > 0;
		if (!frameValid) {
			threshold = Math.min(DEFAULT_FACE_RESET_THRESHOLD, MIN_FACE_RESET_THRESHOLD);
			mNumFramesUntilReset = (int) (mOpticalFlowFPS * 3.0);
		}

		boolean pointsMakeSense = doPointsMakeSense(points);
		if (!pointsMakeSense) {
			threshold = Math.max(threshold, MAX_FACE_RESET_THRESHOLD);
			badPoints = true;
		}

		boolean leftEyeOk = true;
		boolean rightEyeOk = true;
		boolean mouthOk = true;
		boolean faceOk = true;
		if (faceTrackScores != null) {
			leftEyeOk = faceTrackScores[FaceTrackScore.LEFT_EYE] < 1.0;
			rightEyeOk = faceTrackScores[FaceTrackScore.RIGHT_EYE] < 1.0;
			mouthOk = faceTrackScores[FaceTrackScore.MOUTH] < 1.0;
			// The mouth counts half. For example, left 1.2 + right 1.0 + 0.5 * mouth 1.0 = 2.7,
			// which stays under 3.0, so faceOk remains true even though the right eye and mouth
			// are each flagged. At 3.0 or more the face is not ok. Above 10.0, or above 6.0 with a
			// face score over 2.0, the points are also treated as bad.
			double totalScore = faceTrackScores[FaceTrackScore.LEFT_EYE]
					+ faceTrackScores[FaceTrackScore.RIGHT_EYE]
					+ 0.5 * faceTrackScores[FaceTrackScore.MOUTH];
			if (totalScore >= 3.0) {
				faceOk = false;
				if (totalScore > 10.0) {
					badPoints = true;
				} else if (totalScore > 6.0 && faceTrackScores[FaceTrackScore.FACE] > 2.0) {
					badPoints = true;
				}
			}
		}

		if (badPoints) {
			threshold = Math.max(threshold, BAD_POINTS_RESET_THRESHOLD);
		}
		// The rules above only ever raise the threshold: 0.045 by default, 0.04 when the frame
		// countdown expires, 0.08 for bad points, 0.1 for nonsensical points or a forced reset.
		// The reset threshold below then climbs toward 0.1 with each failed reset. For example,
		// 0.045 with four failures gives 0.045 + 0.055 * 4 / 10 = 0.067. From ten failures on, it
		// is pinned at 0.1.
		if (mForceFullReset) {
			threshold = Math.max(threshold, MAX_FACE_RESET_THRESHOLD);
		}
		// raise the threshold with every failed reset
		double resetThreshold = Math.min(threshold + (MAX_FACE_RESET_THRESHOLD - threshold) * mNumFailedReset / 10.0,
				MAX_FACE_RESET_THRESHOLD);

		List<RectF> resetRects = new ArrayList<>();
		float[] cameraFaceCoords = getCameraFaceCoordinates();
		if (canResetFace() && cameraFaceCoords != null) {
			// Partial resets run only while everything looks healthy, and only on every 4th frame
			// since the last reset. In every other case a full reset is attempted instead, but
			// only on even frame counts.
			if (pointsMakeSense && faceOk && frameValid && !mForceFullReset) {
				if (mNumFramesSinceReset % 4 == 0) {
					float faceScale = (cameraFaceCoords[2] - cameraFaceCoords[0])
							/ (mCameraFaceCoordsRef[2] - mCameraFaceCoordsRef[0]);
					// partialReset is public and picks the mode by its value mod 3. Mode 0
					// re-matches flagged eyes by colour correlation on a copy of the frame. Mode 1
					// re-matches flagged features against the gray templates. Mode 2 makes no
					// partial reset at all.
					if (partialReset % 3 == 0) {
						if (!leftEyeOk || !rightEyeOk || !mouthOk) {
							mRGBMemOpt2 = JNIWrapper.copy(rgbBitmap, mRGBMemOpt2);
						}
						if (!leftEyeOk) {
							resetPartiallyDCC(mRGBMemOpt2, ResetFeature.LEFT_EYE, points, faceScale);
							resetRects.add(getLeftEyeBox(points));
						}
						if (!rightEyeOk) {
							resetPartiallyDCC(mRGBMemOpt2, ResetFeature.RIGHT_EYE, points, faceScale);
							resetRects.add(getRightEyeBox(points));
						}
						JNIWrapper.jniResetPointsPartially(grayBitmap, mGrayMouthTemplate, points,
								ResetFeature.MOUTH, faceScale, 1.0f, 0.05);
						resetRects.add(getMouthBox(points));
					} else if (partialReset % 3 == 1) {
						if (!leftEyeOk) {
							JNIWrapper.jniResetPointsPartially(grayBitmap, mGrayLeftEyeTemplate, points,
									ResetFeature.LEFT_EYE, faceScale, 1.0f, 0.05);
							resetRects.add(getLeftEyeBox(points));
						}
						if (!rightEyeOk) {
							JNIWrapper.jniResetPointsPartially(grayBitmap, mGrayRightEyeTemplate, points,
									ResetFeature.RIGHT_EYE, faceScale, 1.0f, 0.05);
							resetRects.add(getRightEyeBox(points));
						}
						if (!mouthOk) {
							JNIWrapper.jniResetPointsPartially(grayBitmap, mGrayMouthTemplate, points,
									ResetFeature.MOUTH, faceScale, 1.0f, 0.05);
							resetRects.add(getMouthBox(points));
						}
					}
				}
			} else if (mNumFramesSinceReset % 2 == 0) {
				JNIWrapper.jniResetPointsFully(grayBitmap, mGrayFaceTemplate, mGrayLeftEyeTemplate,
						mGrayRightEyeTemplate, mGrayMouthTemplate, mPointsReference, points,
						mCameraFaceCoordsRef, cameraFaceCoords, TEMPLATE_FACE_SCALE, resetThreshold);
				resetRects.add(getFaceBox(points));
				if (!pointsMakeSense || !faceOk || mForceFullReset) {
					// A full reset that leaves every point unchanged counts as a failure, which
					// raises the next reset threshold. A reset that moved the points clears the
					// failure count and restarts the frame counters.
					if (equalPoints(points, pointsBeforeReset)) {
						mNumFailedReset++;
					} else {
						mNumFailedReset = 0;
						mNumFramesSinceReset = 0;
					}
				}
				// The forced-reset request is consumed only when a full reset actually ran. If the
				// frame count is odd, or templates or face coordinates are missing, the request
				// stays pending.
				mForceFullReset = false;
			}
		} else {
			new StringBuilder("Verify points, no we cannot reset ").append(canResetFace())
					.append(" next ").append(cameraFaceCoords != null);
		}

		// "No face" means the points were judged bad and no reset changed them, including the case
		// where no reset ran at all.
		boolean noFaceFound = badPoints && equalPoints(points, pointsBeforeReset);
		if (noFaceFound) {
			mNumFramesWithNoFace++;
		} else {
			mNumFramesWithNoFace = 0;
		}
		// Both limits scale with the measured frame rate. At 20 FPS, tracking is lost after more
		// than 400 consecutive no-face frames, roughly 20 seconds, or after more than 100 failed
		// resets. While the FPS estimate is below 0.05, (int) rounds the limit to 0, so a single
		// no-face frame already counts as lost.
		boolean trackingIsLost = mNumFramesWithNoFace > (int) (mOpticalFlowFPS * 20.0)
				|| mNumFailedReset > 100;

		// clamp the points to the preview
		synchronized (mPointsPreviousLock) {
		for (int i = 0; i < NUMBER_OF_FACEPOINTS; i += 2) {
			// The points are clamped into [0, width] x [0, height] of the preview. The clamped
			// values feed the next optical flow step through mPointsNext.
			mPointsPrevious[i] = Math.min(Math.max(points[i], 0.0f), mCameraPreviewWidth);
			mPointsPrevious[i + 1] = Math.min(Math.max(points[i + 1], 0.0f), mCameraPreviewHeight);
		}
		System.arraycopy(mPointsPrevious, 0, mPointsNext, 0, mPointsPrevious.length);
		}
		// Listeners receive a copy, so changes they make cannot reach the tracker's own arrays.
		float[] pointsOut = mPointsPrevious.clone();

		if (mOnPointsUpdateListener != null) {
			mOnPointsUpdateListener.onPointsUpdated(this, pointsOut, noFaceFound, trackingIsLost);
		}

		if (mDebugDelegate != null) {
			PointsDrawable.Points leftEyePoints = new PointsDrawable.Points();
			leftEyePoints.setData(Arrays.copyOfRange(pointsOut, 4, 12));
			if (leftEyeOk) {
				leftEyePoints.setColor(Color.GREEN);
			} else {
				leftEyePoints.setColor(Color.RED);
			}
			if (noFaceFound) {
				leftEyePoints.setColor(Color.GRAY);
			}

			PointsDrawable.Points rightEyePoints = new PointsDrawable.Points();
			rightEyePoints.setData(Arrays.copyOfRange(pointsOut, 12, 20));
			if (rightEyeOk) {
				rightEyePoints.setColor(Color.GREEN);
			} else {
				rightEyePoints.setColor(Color.RED);
			}
			if (noFaceFound) {
				rightEyePoints.setColor(Color.GRAY);
			}

			PointsDrawable.Points mouthPoints = new PointsDrawable.Points();
			mouthPoints.setData(Arrays.copyOfRange(pointsOut, 20, 32));
			if (mouthOk) {
				mouthPoints.setColor(Color.GREEN);
			} else {
				mouthPoints.setColor(Color.RED);
			}
			if (noFaceFound) {
				mouthPoints.setColor(Color.GRAY);
			}

			List<PointsDrawable.Points> pointsList = new ArrayList<>();
			pointsList.add(leftEyePoints);
			pointsList.add(rightEyePoints);
			pointsList.add(mouthPoints);
			mDebugDelegate.onPointsUpdated(this, pointsList);

			float[] outlineBox = new float[resetRects.size() * 4];
			for (int i = 0; i < resetRects.size(); i++) {
				RectF rect = resetRects.get(i);
				float[] corners = {rect.left, rect.top, rect.right, rect.bottom};
				outlineBox[i * 4 + 0] = corners[0];
				outlineBox[i * 4 + 1] = corners[1];
				outlineBox[i * 4 + 2] = corners[2];
				outlineBox[i * 4 + 3] = corners[3];
			}
			mDebugDelegate.onVerified(this,
					String.format("Points? %b, face? %b, frame? %b, bad? %b, lost? %b MODE %d",
							pointsMakeSense, faceOk, frameValid, badPoints, noFaceFound, partialReset % 3),
					String.format("Optical Flow error %.4f FPS %.2f thresh %f \n nUntilReset %d, nSinceReset %d, nFailedReset %d",
							opticalFlowScore, mOpticalFlowFPS, resetThreshold,
							mNumFramesUntilReset, mNumFramesSinceReset, mNumFailedReset),
					outlineBox);
		}
	}

	/**
	 * Reset one feature's points using the deformable correlation against the reference
	 */
	private void resetPartiallyDCC(Bitmap rgbBitmap, int feature, float[] points, float faceScale) {
		double scale = getFaceTrackingScale();
		float[] pointsScaled = points.clone();
		float[] referenceScaled = mPointsReference.clone();
		for (int i = 0; i < points.length; i++) {
			pointsScaled[i] = (float) (pointsScaled[i] * scale);
			referenceScaled[i] = (float) (referenceScaled[i] * scale);
		}

		// The resized frame must match the reference image's small size. The check below throws if
		// the preview size differs from the one used at calibration.
		Bitmap rgbSmall = BitmapUtils.resize(rgbBitmap, (int) (rgbBitmap.getWidth() * scale),
				(int) (rgbBitmap.getHeight() * scale), rgbBitmap.getConfig(), true);
		Preconditions.checkState(rgbSmall.getWidth() == mRGBReferenceSmall.getWidth()
				&& rgbSmall.getHeight() == mRGBReferenceSmall.getHeight(), "NOT SAME SIZE");

		double minCorrelation;
		double maxCorrelation;
		RectF templateBox;
		if (feature == ResetFeature.LEFT_EYE) {
			templateBox = getLeftEyeBox(referenceScaled);
			expandRectF(templateBox, 1.5f, 1.5f);
			// A reset is accepted only within a correlation window around the baseline: 0.5 to
			// 1.25 times for the eyes, 0.5 to 1.5 times for the mouth. The eye boxes grow by 1.5,
			// the mouth box by 1.25.
			minCorrelation = 0.5 * mLeftEyeCorrelationRef;
			maxCorrelation = 1.25 * mLeftEyeCorrelationRef;
		} else if (feature == ResetFeature.RIGHT_EYE) {
			templateBox = getRightEyeBox(referenceScaled);
			expandRectF(templateBox, 1.5f, 1.5f);
			minCorrelation = 0.5 * mRightEyeCorrelationRef;
			maxCorrelation = 1.25 * mRightEyeCorrelationRef;
		} else {
			if (feature != ResetFeature.MOUTH) {
				// An unknown feature leaves the points untouched.
				return;
			}
			templateBox = getMouthBox(referenceScaled);
			expandRectF(templateBox, 1.25f, 1.25f);
			minCorrelation = 0.5 * mMouthCorrelationRef;
			maxCorrelation = 1.5 * mMouthCorrelationRef;
		}

		if (!(templateBox.width() <= 0) && !(templateBox.height() <= 0)) {
			Bitmap template = BitmapUtils.createBitmap((int) templateBox.width(), (int) templateBox.height(),
					mRGBReferenceSmall.getConfig());
			new Canvas(template).drawBitmap(mRGBReferenceSmall, -templateBox.left, -templateBox.top, tmpPaint);
			JNIWrapper.jniResetPointsPartiallyDCC(rgbSmall, template, pointsScaled, feature, faceScale, 1.0f,
					minCorrelation, maxCorrelation);
			// The points are scaled back to preview pixels. This happens only when the template
			// box was non-empty, so an empty box leaves the points as they were.
			for (int i = 0; i < points.length; i++) {
				points[i] = (float) (pointsScaled[i] / scale);
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	//////////////////////// CALCULATORS /////////////////////////////
	//////////////////////////////////////////////////////////////////

	/**
	 * Converts the camera face rect from [-1000, 1000] to preview coordinates
	 */
	public void setCameraFaceCoordinates(final Camera.Face face) {
		float newCoords[] = null;
		if (face != null && face.rect != null
				&& getCameraPreviewWidth() > 0 && getCameraPreviewHeight() > 0) {
			// The camera reports face rects in [-1000, 1000] on both axes. This maps them linearly
			// onto the preview. For example, left = -500 on a 640-wide preview gives (-500 + 1000)
			// / 2000 * 640 = 160. Without a known preview size (still -1 before the first frame)
			// the result stays null.
			newCoords = new float[] {
					(face.rect.left + 1000f) / 2000f * getCameraPreviewWidth(),
					(face.rect.top + 1000f) / 2000f * getCameraPreviewHeight(),
					(face.rect.right + 1000f) / 2000f * getCameraPreviewWidth(),
					(face.rect.bottom + 1000f) / 2000f * getCameraPreviewHeight()};
		} //else keep as null
		setCameraFaceCoordinates(newCoords);
	}

	/**
	 * Stores the face coordinates if they lie inside the preview and are not empty, else clears them
	 */
	public void setCameraFaceCoordinates(float[] coords) {
		synchronized (mCameraFaceCoordsNextLock) {
			float width = getCameraPreviewWidth();
			float height = getCameraPreviewHeight();
			// Coordinates are accepted only when every edge lies inside the preview, bounds
			// included, and the rect has non-zero width and height. Anything else clears the
			// stored value.
			if (coords != null && !(coords[0] < 0) && !(coords[0] > width) && !(coords[1] < 0)
					&& !(coords[1] > height) && !(coords[2] < 0) && !(coords[2] > width)
					&& !(coords[3] < 0) && !(coords[3] > height)
					&& coords[2] - coords[0] != 0 && coords[3] - coords[1] != 0) {
				mCameraFaceCoordsNext = coords.clone();
			} else {
				mCameraFaceCoordsNext = null;
			}
		}
		// The debug delegate receives the coordinates as given, even when they were rejected.
		if (mDebugDelegate != null) {
			mDebugDelegate.onCameraFaceCoordsUpdated(this, coords);
		}
	}

	public float[] getCameraFaceCoordinates() {
		float[] coords = null;
		synchronized (mCameraFaceCoordsNextLock) {
			if (mCameraFaceCoordsNext != null) {
				// A copy is returned, so callers may keep or modify it freely.
				coords = mCameraFaceCoordsNext.clone();
			}
			return coords;
		}
	}

	private void setCameraPreviewSize(int cameraPreviewWidth, int cameraPreviewHeight) {
		mCameraPreviewWidth = cameraPreviewWidth;
		mCameraPreviewHeight = cameraPreviewHeight;
		// The display size always mirrors the preview size.
		mDisplayWidth = cameraPreviewWidth;
		mDisplayHeight = cameraPreviewHeight;
	}

	public int getCameraPreviewWidth() {
		return mCameraPreviewWidth;
	}

	public int getCameraPreviewHeight() {
		return mCameraPreviewHeight;
	}

	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	public int getDisplayHeight() {
		return mDisplayHeight;
	}

	public static RectF getFaceBox(float[] points)
	{
		return getBoundRectF(points, POINT_LEFT_EYE_START,
				POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH);
	}

	public static RectF getLeftEyeBox(float[] points)
	{
		return getBoundRectF(points, POINT_LEFT_EYE_START,
				POINT_RIGHT_EYE_START);
	}

	public static RectF getRightEyeBox(float[] points)
	{
		return getBoundRectF(points, POINT_RIGHT_EYE_START,
				POINT_OUTER_MOUTH_START);
	}

	public static RectF getMouthBox(float[] points)
	{
		return getBoundRectF(points, POINT_OUTER_MOUTH_START,
				POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH);
	}

	/**
	 * Get a outer bound box for the range of [start, end), given in struct by n-points
	 * @param start start point, inclusive
	 * @param end end point, exclusive
	 */
	public static RectF getBoundRectF(float[] points, int start, int end)
	{
		float x, y;
		float left, right, bottom, top;

		top = Float.MAX_VALUE;
		left = Float.MAX_VALUE;
		right = bottom = Float.MIN_VALUE;

		int len = end - start;
		// The points are interleaved x, y pairs and end is exclusive, so the range must cover
		// whole pairs.
		Preconditions.checkState(len % 2 == 0, "Length must be multiple of two: " + len);
		for(int i = start; i < end; i+=2)
		{
			x = points[i];
			y = points[i+1];

			// compute min/max for x and y
			if(x < left)
			{
				left = x;
			}
			if(x > right)
			{
				right = x;
			}
			if(y < top)
			{
				top = y;
			}
			if(y > bottom)
			{
				bottom = y;
			}
		}//DONE gettings left/right/top/bottom

		return new RectF(left, top, right, bottom);
	}

	/**
	 * Bounds of the whole face, expanded and clamped to the preview
	 */
	public static float[] getFaceCoords(float[] points, int cameraPreviewWidth, int cameraPreviewHeight)
	{
		return getBoundCoords(points, POINT_LEFT_EYE_START,
				POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH,
				FACE_TRACK_FACE_SCALE,
				FACE_TRACK_FACE_SCALE,
				cameraPreviewWidth,
				cameraPreviewHeight);
	}

	/**
	 * Bounds of the left eye, expanded and clamped to the preview
	 */
	public static float[] getLeftEyeCoords(float[] points, int cameraPreviewWidth, int cameraPreviewHeight) {
		return getBoundCoords(points, POINT_LEFT_EYE_START,
				POINT_LEFT_EYE_START + POINT_EYE_LENGTH,
				FACE_TRACK_EYE_SCALE,
				FACE_TRACK_EYE_SCALE,
				cameraPreviewWidth,
				cameraPreviewHeight);
	}

	/**
	 * Bounds of the right eye, expanded and clamped to the preview
	 */
	public static float[] getRightEyeCoords(float[] points, int cameraPreviewWidth, int cameraPreviewHeight) {
		return getBoundCoords(points, POINT_RIGHT_EYE_START,
				POINT_RIGHT_EYE_START + POINT_EYE_LENGTH,
				FACE_TRACK_EYE_SCALE,
				FACE_TRACK_EYE_SCALE,
				cameraPreviewWidth,
				cameraPreviewHeight);
	}

	/**
	 * Bounds of the mouth, expanded and clamped to the preview
	 */
	public static float[] getMouthCoords(float[] points, int cameraPreviewWidth, int cameraPreviewHeight) {
		return getBoundCoords(points, POINT_OUTER_MOUTH_START,
				POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH,
				FACE_TRACK_MOUTH_SCALE,
				FACE_TRACK_MOUTH_SCALE,
				cameraPreviewWidth,
				cameraPreviewHeight);
	}

	/**
	 * Get a outer bound box for the range of [start, end), given in struct by n-points
	 * NOTE: Adds some padding for safety reasons
	 * @param points All 40 points of the face
	 * @param start start point, inclusive
	 * @param end end point, exclusive
	 * @param scaleX Scale the template's box width by this amount
	 * @param scaleY Scale the template's box height by this amount
	 * @param cameraPreviewWidth Scale the template's box in X, between 0 and <var>cameraPreviewWidth</var>
	 * @param cameraPreviewHeight Scale the template's box in Y, between 0 and <var>cameraPreviewHeight</var>
	 */
	public static float[] getBoundCoords(float[] points, int start, int end,
										 float scaleX, float scaleY, int cameraPreviewWidth, int cameraPreviewHeight)
	{
		Preconditions.checkState(points.length == NUMBER_OF_FACEPOINTS,
				"Number of points must be " + NUMBER_OF_FACEPOINTS + " not " + points.length);

		RectF template = getBoundRectF(points, start, end);
		// For example, x bounds of 100 to 140 with scale 2 pad 20 on each side, giving 80 to 160.
		// The result is then clamped into the preview.
		expandRectF(template, scaleX, scaleY);

		// return the enclosing rect with padding
		float left = Math.max(Math.min(template.left, cameraPreviewWidth), 0);
		float top = Math.max(Math.min(template.top, cameraPreviewHeight), 0);
		float right = Math.max(Math.min(template.right, cameraPreviewWidth), 0);
		float bottom = Math.max(Math.min(template.bottom, cameraPreviewHeight), 0);

		return new float[] {left, top, right, bottom};
	}

	/** Expand a rect around its center
	 * @param template the rect to expand in place
	 * @param scaleX Scale the template's box width by this amount
	 * @param scaleY Scale the template's box height by this amount
	 */
	public static void expandRectF(RectF template, float scaleX, float scaleY) {
		// For example, width 40 at scale 1.5 pads 10 on each side, giving width 60. Scales below 1
		// shrink the rect.
		float padX = (scaleX - 1f) * template.width() / 2f;
		float padY = (scaleY - 1f) * template.height() / 2f;

		template.left -= padX;
		template.top -= padY;
		template.right += padX;
		template.bottom += padY;
	}

	/**
	 * Compare point by point
	 */
	public static boolean equalPoints(float[] pointsA, float[] pointsB) {
		// Floats are compared exactly. Null arrays or arrays of different lengths count as not
		// equal.
		boolean equal = false;
		if (pointsA != null && pointsB != null && pointsA.length == pointsB.length) {
			equal = true;
			int len = pointsA.length;
			for(int i = 0; i < len; i++) {
				if (pointsA[i] != pointsB[i]) equal = false;
			}
		}
		return equal;
	}
}
