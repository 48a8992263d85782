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
import com.selverel.libs.facedetector.CameraUtils.CameraOrientation;
import com.selverel.libs.facedetector.drawables.PointsDrawable.Points;
import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.Preconditions;
import com.selverel.utils.ElapsedTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MFLocalFaceTrack {        
    static final String TAG = MFLocalFaceTrack.class.getSimpleName();

    /**
     * Offsets into the flat x,y float array, not point numbers: floats 4..11 are the four left-eye
     * points, 12..19 the four right-eye points, 20..31 the six outer-mouth points and 32..39 the
     * four inner-mouth points. Floats 0..3 hold two points that fall outside every feature box.
     */
    public static final int POINT_LEFT_EYE_START = 4;
    public static final int POINT_EYE_LENGTH = 8;
    public static final int POINT_RIGHT_EYE_START = 12;
    public static final int POINT_OUTER_MOUTH_START = 20;
    public static final int POINT_OUTER_MOUTH_LENGTH = 12;
    public static final int POINT_INNER_MOUTH_START = 32;
    public static final int POINT_INNER_MOUTH_LENGTH = 8;
    /**
     * Length of every point array (40 floats, i.e. twenty x,y pairs); verifyPoints and
     * getBoundCoords check it as a precondition.
     */
    public static final int NUMBER_OF_FACEPOINTS = 40;
    
    /**
     * Number of correlation samples that findError collects after each calibration and averages
     * into the per-feature reference values.
     */
    public static final int NUMBER_OF_CORRELATION = 5;
     
    /**
     * Target size in small-image pixels for the longest side of the expanded face box;
     * getFaceTrackingScale divides it by that side, so a 200 px side gives a scale of 0.25.
     */
    public static final int FACE_TRACK_FACE_SIZE = 50;
    
    /**
     * Factors for expandRectF, which grows a box about its centre: 1.5 adds a quarter of the width
     * on each side, and 2 doubles the box.
     */
    public static final float FACE_TRACK_FACE_SCALE = 1.5f; 
    public static final float FACE_TRACK_EYE_SCALE = 2f;
    public static final float FACE_TRACK_MOUTH_SCALE = 1.5f;
    /**
     * The gray face template is stored at half the size of the calibration face box.
     */
    public static final float TEMPLATE_FACE_SCALE = 0.5f; 
    
    /**
     * Divisor for the native optical flow error; the result only reaches the debug text in
     * verifyPoints.
     */
    public static final double OPTICAL_FLOW_SCORE_CONSTANT = 50;
    
    //Thresholds for resetting points
    public static final double DEFAULT_FACE_RESET_THRESHOLD = 0.045;
    /**
     * verifyPoints starts from the default threshold, caps it at this minimum when the frame
     * countdown expires, and raises it toward the maximum for bad points, a forced reset or
     * repeated failed resets.
     */
    public static final double MIN_FACE_RESET_THRESHOLD = 0.04;
    public static final double MAX_FACE_RESET_THRESHOLD = 0.1;
    /**
     * Floor applied to the threshold when verifyPoints marks the points as bad.
     */
    public static final double BAD_POINTS_RESET_THRESHOLD = 0.08;
    
    //This is the number of frames to wait until we reset a point in any case
    public static final int DEFAULT_NUM_FRAMES_UNTIL_RESET = 50;
    
    /**
     * Indices into mFaceTrackScores and the order of the four correlations computed by
     * getDeformableCorrelation.
     */
    public static class FaceTrackScore {
        public static final int FACE = 0;
        public static final int LEFT_EYE = 1;
        public static final int RIGHT_EYE = 2;
        public static final int MOUTH = 3;
        
        public static final int SIZE = 4;
    }
    
    /**
     * Feature codes handed to the native partial reset calls and to resetPartiallyDCC, which
     * returns without change for any code other than the first three.
     */
    public static class ResetFeature {
        public static final int LEFT_EYE = 0;
        public static final int RIGHT_EYE = 1;
        public static final int MOUTH = 2;
        public static final int ALL = 3;
    }
    
    /**
     * Callbacks run on the thread doing the work: the calibration/error worker for reference and
     * difference updates, the face worker or any caller of setCameraFaceCoordinates for face
     * boxes, and the optical flow caller for point and verification updates.
     */
    public interface DebugDelegate {
        void onReferenceUpdated(MFLocalFaceTrack ft, Bitmap referenceBitmap, float[] point);      
        void onDifferenceObtained(MFLocalFaceTrack ft, String fString, String leString, String reString, String mString);
        void onPointsUpdated(MFLocalFaceTrack ft, List<Points> points);
        void onVerified(MFLocalFaceTrack ft, String message, String opticalFlowText, float[] rectToReset);
        void onCameraFaceCoordsUpdated(MFLocalFaceTrack ft, float[] cameraCoords);
    }
    
    /**
     * Both callbacks are invoked from the calibration worker thread, not from the thread that
     * called calibrate.
     */
    public interface OnCalibrateListener {
    	void onCalibrateStarted(MFLocalFaceTrack ft, Bitmap bitmap);
    	void onCalibrateFinished(MFLocalFaceTrack ft, boolean isSuccessful);
    }
    
    /**
     * Points arrive mapped to display coordinates; isLost and needToReset are the flags derived at
     * the end of verifyPoints.
     */
    public interface OnPointsUpdateListener {
    	void onPointsUpdated(MFLocalFaceTrack ft, float[] points, boolean isLost, boolean needToReset);
    }
    
    /**
     * Called after a successful calibration with the oriented frame and the reference points
     * mapped to display coordinates.
     */
    public interface OnFrameResetListener {
    	void onFrameReset(MFLocalFaceTrack ft, Bitmap bitmap, float[] points);
    }

    /**
     * Selects the partial reset mode by its value modulo 3: 0 resets flagged eyes with DCC and
     * always resets the mouth, 1 resets each flagged feature from its gray template, and 2 does no
     * partial reset. Nothing in this class changes it.
     */
    public int partialReset = 0;
    
    /**
     * Consecutive frames that verifyPoints judged lost; it is compared against twenty seconds'
     * worth of frames at the current FPS.
     */
    private long mNumFramesWithNoFace;
        	
    //forces a full reset on the next verification
    boolean mForceFullReset;

    //debugging/demo delegate for face tracking
    DebugDelegate mDebugDelegate;   
    
    //listeners    
    OnCalibrateListener mOnCalibrateListener;
    OnPointsUpdateListener mOnPointsUpdateListener;
    OnFrameResetListener mOnFrameResetListener;
    
    //reusable paint object for drawing templates
    Paint tmpPaint = new Paint();
    
    //face feature points as x, y pairs
    float[] mPointsReference = new float[NUMBER_OF_FACEPOINTS];  //the points at the previous calibrate  	
    /**
     * Preview-space points from the last verified frame; verifyPoints writes them and the error
     * worker reads them, both under mPointsPreviousLock.
     */
    float[] mPointsPrevious; //the points we have previously tracked (starts equal to mPointsReference) 
	/**
	 * Output of the native optical flow; verifyPoints edits it in place and then overwrites it
	 * with a copy of mPointsPrevious, so each flow step starts from the verified points.
	 */
	float[] mPointsNext; //the points we are about to track (starts equal to mPointsReference) 
    
    //memory to hold the average RGB values for the reference image
    int[] mAverageRGBReference; 
    
    /**
     * Raw correlation samples 0..4 for each feature, filled while mNumErrorTrack is below
     * NUMBER_OF_CORRELATION.
     */
    double[] mFaceCorrelations;
    double[] mLeftEyeCorrelations; 
    double[] mRightEyeCorrelations;
    double[] mMouthCorrelations;
    
    /**
     * Means of the five samples, used as the denominators of the relative scores and as the DCC
     * correlation bounds.
     */
    double mFaceCorrelationRef;
    double mLeftEyeCorrelationRef; 
    double mRightEyeCorrelationRef;
    double mMouthCorrelationRef;
    
    //dimensions in pixels for the preview
    int mCameraPreviewWidth;  
    int mCameraPreviewHeight;
    
    //dimensions in pixels for the display
    int mDisplayWidth;
    int mDisplayHeight;
    
    /**
     * The latest box that passed validation, read and written only under mCameraFaceCoordsNextLock
     * through the getter and setter; the Ref box is the snapshot taken at calibration.
     */
    float[] mCameraFaceCoordsNext;  //in left, top, right, bottom format
    float[] mCameraFaceCoordsRef;  //in left, top, right, bottom format
    
    //storing scores for the different face features
    double[] mFaceTrackScores;
    
    //synchronization objects to enforce data coherency
    final Object mPointsPreviousLock = new Object();
    /**
     * Guards mCameraFaceCoordsNext between the face worker and the threads that read the box.
     */
    final Object mCameraFaceCoordsNextLock = new Object();
    /**
     * Guards mFaceTrackScores so readers copy all four scores from one update.
     */
    final Object mFaceTrackScoreLock = new Object();
    
    //Background threads, tied to the activity's lifecycle
    WorkerThread mCalibrateAndErrorThread;
    /**
     * Two separate workers, so face detection is never queued behind a calibration or an error
     * task.
     */
    WorkerThread mFaceTrackingThread;
    
    /**
     * Set true on the caller thread in calibrate and false at the end of the worker task; while it
     * is set, findError and findNextPointsWithOpticalFlow skip frames.
     */
    boolean mIsCalibrating;  //flag to check if calibrating
    
    //Bitmap buffers for the optical flow
    Bitmap mGrayPrevious; //the previous grayscale image
    /**
     * Swapped at the end of each optical flow step, so the next conversion refills the older
     * buffer instead of allocating.
     */
    Bitmap mGrayNext; //the next grayscale image
    
    //The small RGB version (for SCC) of the reference and next frames
    Bitmap mRGBReferenceSmall;     
    /**
     * Both small images share one size, which is the full frame times the face tracking scale at
     * calibration; the native correlation compares them region by region.
     */
    Bitmap mRGBNextSmall; 
    
    //Reusable RGB frame buffers
    Bitmap mRGBMemOpt;
    /**
     * Reused by findError and by the DCC partial reset respectively, so each thread fills its own
     * buffer.
     */
    Bitmap mRGBMemOpt2;
    
    //Feature aspect ratios
    float mGeometryELRatio, mGeometryERRatio, mGeometryMRatio;
    
    //Mouth to eye area ratios
    float mGeometryELMRatio, mGeometryERMRatio;
    
    //Eye distance to eye-mouth distance ratio
    float mGeometryEMRatio;
    
    //Gray templates for resetting points
    Bitmap mGrayLeftEyeTemplate;
    /**
     * Cut from the gray calibration frame in preview coordinates, and only when a face box existed
     * at that moment.
     */
    Bitmap mGrayRightEyeTemplate;
    Bitmap mGrayFaceTemplate;
    Bitmap mGrayMouthTemplate;
    
    //flag for trackingTask to reset the reference image
    boolean mResetOpticalFlow;
    /**
     * mResetOpticalFlow makes the next flow step take its frame as the previous one and reset the
     * counters; mResetFaceTrack makes the next error task restart sample collection.
     */
    boolean mResetFaceTrack;
    
    //counter to do a non blocking error computation
    int mNumErrorTrack;
        
    CameraOrientation mCameraOrientation;  //needed for mapping points
    
    /**
     * Counts of frames dropped because a worker was busy or not ready; each is cleared once a task
     * can be posted again.
     */
    private int mNumErrorTrackSkips, mNumFaceTrackSkips;
    
    private final ElapsedTimer mOpticalFlowTimer; //Optical flow timer
    /**
     * Exponentially smoothed frames per second of optical flow calls; it sets the reset countdown
     * and the lost-face limit.
     */
    private double mOpticalFlowFPS; //Keep track of the FPS
    /**
     * Frames since the last successful full reset; its parity and multiples of four gate full and
     * partial resets.
     */
    private long mNumFramesSinceReset;
    /**
     * Counts down once per frame; at zero, verifyPoints forces a reset pass and reloads it with
     * three seconds of frames.
     */
    private long mNumFramesUntilReset;
    /**
     * Full resets in a row that left the points unchanged; each one moves the reset threshold
     * toward its maximum.
     */
    private long mNumFailedReset;
    
    private final ElapsedTimer mErrorTimer; //Error timer
    
    //Default constructor
    public MFLocalFaceTrack(LifecycleActivity base){

    	// Java already zeroes new arrays; these loops only make the starting state explicit.
    	for (int i = 0; i < NUMBER_OF_FACEPOINTS; i++){
    		mPointsReference[i] = 0.0f;
    	}
    	// Separate arrays, not aliases, because updateReference later fills them with
    	// System.arraycopy and must keep each at 40 floats.
    	mPointsPrevious = mPointsReference.clone();    	
    	mPointsNext = mPointsReference.clone();
    	
        mAverageRGBReference = new int[3];
        for (int i = 0; i < 3; i++){
        	mAverageRGBReference[i] = 0;
        }
        
        mFaceCorrelations = new double[NUMBER_OF_CORRELATION];
        for (int i = 0; i < NUMBER_OF_CORRELATION; i++){
        	mFaceCorrelations[i] = 0;
        }
        // Clones give each feature its own five-slot sample array.
        mLeftEyeCorrelations = mFaceCorrelations.clone();
        mRightEyeCorrelations = mFaceCorrelations.clone();
        mMouthCorrelations = mFaceCorrelations.clone();
    	
        mFaceCorrelationRef = 0;
        mLeftEyeCorrelationRef = 0; 
        mRightEyeCorrelationRef = 0;
        mMouthCorrelationRef = 0;
        
        mCameraPreviewWidth = -1;
        mCameraPreviewHeight = -1;
        
        mDisplayWidth = -1;
        mDisplayHeight = -1;
        
        mCameraFaceCoordsNext = null;
        
    	mFaceTrackScores = new double[FaceTrackScore.SIZE];
        for (int i = 0; i < FaceTrackScore.SIZE; i++){
        	mFaceTrackScores[i] = 0;
        }

        mCalibrateAndErrorThread = new WorkerThread();
        mFaceTrackingThread = new WorkerThread();
        
        //Register worker threads with the activity's lifecycle
        base.signals.connectAll(mCalibrateAndErrorThread);
        // Connecting both workers to the activity's signals ties them to its lifecycle before they
        // are started.
        base.signals.connectAll(mFaceTrackingThread);

        //Start the worker threads
        mCalibrateAndErrorThread.start();
        mFaceTrackingThread.start();
                
        mIsCalibrating = false;
        // True so the first tracked frame becomes the previous gray frame before any flow runs.
        mResetOpticalFlow = true;
        mResetFaceTrack = true;
        
        // Orientation is used by the preview-to-display conversion, the native face detector and
        // both point mapping directions.
        mCameraOrientation = CameraOrientation.ROTATE0_NOFLIP;
                
        mNumErrorTrack = 0;
        
        mNumErrorTrackSkips = 0;
        mNumFaceTrackSkips = 0;
        
        mNumFramesSinceReset = 0;
        // The first forced reset pass comes after fifty frames, before any FPS estimate is
        // available.
        mNumFramesUntilReset = DEFAULT_NUM_FRAMES_UNTIL_RESET;
        mNumFramesWithNoFace = 0;
        mNumFailedReset = 0;
        
        mOpticalFlowTimer = new ElapsedTimer();
        mOpticalFlowFPS = 0;
        
        mErrorTimer = new ElapsedTimer();
    }
    
    /**
     * Should match the camera's real rotation and mirroring, or mapped points and the shape checks
     * in doPointsMakeSense will be wrong.
     */
    public void setCameraOrientation(final CameraOrientation orientation){
    	mCameraOrientation = orientation;
    }
    
    //Set the calibration delegate for external calls
    public void setOnCalibrateListener(final OnCalibrateListener listener){
    	mOnCalibrateListener = listener;
    }
    
    //Set the point update delegate for external calls
    public void setOnPointsUpdateListener(final OnPointsUpdateListener listener){
    	mOnPointsUpdateListener = listener;
    }
    
    //Set the frame reset delegate for external calls
    public void setOnFrameResetListener(final OnFrameResetListener listener){
    	mOnFrameResetListener = listener;
    }
    
    //set the Debug delegate
    public void setDebugDelegate(DebugDelegate dd){
        mDebugDelegate = dd;    	
    }
        
    /**
     * The next verifyPoints raises the threshold to the maximum and takes the full reset branch;
     * the flag is cleared only once a full reset actually runs.
     */
    public void forceFullReset(){
    	mForceFullReset = true;
    }
    
    // Local face tracking methods
    
    //Is tracking coordinates available
    public boolean isFaceTrackingCoordsAvailable(){
    	// Needs both the calibration-time box and a current box; the getter returns a copy, so
    	// this takes the lock once.
    	boolean cameraFaceCoords = mCameraFaceCoordsRef != null;
        float[] nextCoords = getCameraFaceCoordinates();
        boolean cameraFaceNextCoords = nextCoords != null;
        
        return cameraFaceCoords && cameraFaceNextCoords;
    }
    
    //can we Reset?
    public boolean canResetFace(){
    	// The templates and the reference box are created together in updateReference, but older
    	// templates can remain after a calibration with no face box, so the coordinate check is
    	// what blocks resets then.
    	boolean isFaceTemplate = mGrayFaceTemplate != null;
    	boolean isLeftEyeTemplate = mGrayLeftEyeTemplate != null;
    	boolean isRightEyeTemplate = mGrayRightEyeTemplate != null;
    	boolean isMouthTemplate = mGrayMouthTemplate != null;
    	boolean isFaceTrackCoords = isFaceTrackingCoordsAvailable();
    	
        return isFaceTemplate && isLeftEyeTemplate && isRightEyeTemplate 
        			&& isMouthTemplate && isFaceTrackCoords;
    }
    
    /*
     * 	calibrate face tracking from a camera preview frame, in a background thread
     */
    public boolean calibrate(final byte[] data, final int width, final int height){
        // Returns false and does nothing while a calibration is running; otherwise it queues the
        // work and returns true at once, and the outcome arrives through OnCalibrateListener. The
        // task reads data later, so the array's contents at that point are what get calibrated.
        boolean requestSuccess = !mIsCalibrating;
        if(requestSuccess){
            // Set state to calibrating
            mIsCalibrating = true;
            // Drop pending tasks
            mCalibrateAndErrorThread.clear();

            // post task to the calibration thread
            mCalibrateAndErrorThread.post (new Runnable() {
                public void run(){
                    // This bitmap is in the configured display orientation and feeds the detector
                    // and the listeners; the two conversions below stay in raw preview orientation
                    // for the reference and the templates.
                    Bitmap b = CameraUtils.convertCameraPreviewToBitmap(null, data, width, height,                            
                            mCameraOrientation, false);

                    if(mOnCalibrateListener != null)
                        mOnCalibrateListener.onCalibrateStarted(MFLocalFaceTrack.this, b);
                    
                    Bitmap rgbBitmap = CameraUtils.convertCameraPreviewToBitmap(null, data, width, height,
                    		CameraOrientation.ROTATE0_NOFLIP, false);
                    Bitmap nextGrayBitmap = CameraUtils.convertCameraPreviewToBitmap(null, data, width, height,
                    		CameraOrientation.ROTATE0_NOFLIP, true);
                    // Returns the detected points in the oriented bitmap's coordinates, or null
                    // when no face is found, which leaves every reference value unchanged.
                    int[] ints = MFLocalFaceDetect.detect(b);
                    
                    boolean success = false;
                    if (ints != null){
                        // Rebuilds every reference value from this frame; the display points are
                        // mapped back into preview space inside.
                        updateReference (rgbBitmap, nextGrayBitmap, ints, b);
                        success = true;
                    }
                    // These flags are set even when detection failed, so tracking and error
                    // sampling restart from the next frames either way.
                    mResetOpticalFlow = true;
                    mResetFaceTrack = true;
                    mIsCalibrating = false;
                    mForceFullReset = true;
                    if(mOnCalibrateListener != null)
                        mOnCalibrateListener.onCalibrateFinished(MFLocalFaceTrack.this, success);
                    
                    if (success && mOnFrameResetListener != null){
    	                // The listener receives display-space points, not the preview-space
    	                // reference stored internally.
    	                mOnFrameResetListener.onFrameReset(MFLocalFaceTrack.this, b, mapFacePoints (mPointsReference, null, true));                
                    }
                }
            });
        }
        return requestSuccess;
    	
    }
    
    /*
     * 	find face in a frame using OpenCV, in a background thread
     * use getCameraFaceCoordinates to get a copy (null if no face is detected)
     */
    public void findFace(final byte[] data, final int width, final int height){
        // Frames arriving while the face worker is busy are dropped and only counted.
        boolean isFaceTrackingReady = mFaceTrackingThread.isIdle();
        if(!isFaceTrackingReady) {
        	mNumFaceTrackSkips++;
        }else{
        	if (mNumFaceTrackSkips > 0){
        		mNumFaceTrackSkips = 0;
        	}
        	  
            mFaceTrackingThread.post (new Runnable() {
                public void run() {
                    float[] next = JNIWrapper.jniFaceDetectionWithOpenCV(data, width, height, mCameraOrientation.getId());                        
                    // A null or all-zero result means no face; a real box is mapped from display
                    // space back to preview space with isDisplay false.
                    if (next != null && (next[0] != 0 || next[1] != 0 || next[2] != 0 || next [3] != 0)){
                    	next = mapFaceCoordinates(next, null, false);
                    }else{
                    	next = null;
                    }
                    // The setter validates the box against the preview size and stores null for
                    // any box out of range or with zero width or height.
                    setCameraFaceCoordinates(next);
                }
            });
        }
    }
    
    /*
     * 	SCC method to find error in a background thread
     * the scores are used when verifying the tracked points
     */    
    public void findError(final byte[] data, final int width, final int height){
        // Error sampling needs a finished calibration, since the next frame is resized to the size
        // of the small reference image.
        if(mIsCalibrating) {//if we are still calibrating, then skip
        	mNumErrorTrackSkips++;
        }else if (mRGBReferenceSmall == null) {//if we haven't calibrated our rgb image, then skip
        	mNumErrorTrackSkips++;
        }else{
        	if(mCalibrateAndErrorThread.isIdle()) {//post tracking task to queue
            	if (mNumErrorTrackSkips > 0){
            		mNumErrorTrackSkips = 0;
            	}
                
        		// Limits error tasks to one per 500 ms; the timer restarts when a task is posted,
        		// not when it finishes.
        		if (mErrorTimer.elapsedMillis() >= 500){
        			mErrorTimer.startTime = SystemClock.elapsedRealtime();
        			mCalibrateAndErrorThread.post (new Runnable(){
                        public void run(){
                        	//Start collecting correlations again after a calibration
                        	if (mResetFaceTrack){
                        		// After each calibration the count restarts at 0, so five new
                        		// samples are taken before any score is produced again.
                        		mNumErrorTrack = 0;
                        		mResetFaceTrack = false;
                        	}

                            // Converted in raw preview orientation so it lines up with the small
                            // reference and the preview-space points.
                            mRGBMemOpt = CameraUtils.convertCameraPreviewToBitmap(mRGBMemOpt, data, width, height,
                            		CameraOrientation.ROTATE0_NOFLIP, false);
                    		
                            // Resized to exactly the reference small size so both images share one
                            // coordinate scale for the correlation regions.
                            mRGBNextSmall = BitmapUtils.resize(mRGBMemOpt, mRGBReferenceSmall.getWidth(), 
                            		mRGBReferenceSmall.getHeight(), Bitmap.Config.ARGB_8888, true);                            
	                    	// The clone only supplies a correctly sized array; the native call
	                    	// fills it with the next frame's average color.
	                    	int[] nextFaceRGBAverage = mAverageRGBReference.clone();                        
	                        JNIWrapper.jniGetRGBAverage(mRGBNextSmall, nextFaceRGBAverage);                        
	      
	                        //Compute differences
	                        int[] rgbDiff = new int[3];
	                        for (int i = 0; i < 3; i++){
	                        	rgbDiff[i] = mAverageRGBReference[i] - nextFaceRGBAverage[i];
	                        }       
	                        
	                        //Perform face track correlations
	                        double faceCorrelation = getDeformableCorrelation(FaceTrackScore.FACE);
	                        // Each call builds its regions from the reference points and the
	                        // current mPointsPrevious, scaled into small-image coordinates.
	                        double leftEyeCorrelation = getDeformableCorrelation(FaceTrackScore.LEFT_EYE);
	                        double rightEyeCorrelation = getDeformableCorrelation(FaceTrackScore.RIGHT_EYE);
	                        double mouthCorrelation = getDeformableCorrelation(FaceTrackScore.MOUTH);
	                        
	                        // first 5 results are collected, the 6th sets the reference average, the rest are scored
	                        if (mNumErrorTrack < NUMBER_OF_CORRELATION){
	                            // Sample slots 0..4, one per feature, all filled on the same pass.
	                            mFaceCorrelations[mNumErrorTrack] = faceCorrelation;
	                            mLeftEyeCorrelations[mNumErrorTrack] = leftEyeCorrelation;
	                            mRightEyeCorrelations[mNumErrorTrack] = rightEyeCorrelation;
	                            mMouthCorrelations[mNumErrorTrack] = mouthCorrelation;
	                        }else if (mNumErrorTrack == NUMBER_OF_CORRELATION){
	                        	//Calculate the new average reference correlation
	                            double faceCorrelationTotal = 0;
	                            double leftEyeCorrelationTotal = 0;
	                            double rightEyeCorrelationTotal = 0;
	                            double mouthCorrelationTotal = 0;
	                        	// Example: samples 0.8, 0.9, 0.7, 0.8, 0.8 average to a reference
	                        	// of 0.8.
	                        	for (int i = 0; i < NUMBER_OF_CORRELATION; i++){
	                        		faceCorrelationTotal += mFaceCorrelations[i];
	                        		leftEyeCorrelationTotal += mLeftEyeCorrelations[i];
	                        		rightEyeCorrelationTotal += mRightEyeCorrelations[i];
	                        		mouthCorrelationTotal += mMouthCorrelations[i];
	                        	}
	                        	mFaceCorrelationRef = faceCorrelationTotal / ((double)NUMBER_OF_CORRELATION);
	                        	mLeftEyeCorrelationRef = leftEyeCorrelationTotal / ((double)NUMBER_OF_CORRELATION); 
	                        	mRightEyeCorrelationRef = rightEyeCorrelationTotal / ((double)NUMBER_OF_CORRELATION);
	                        	mMouthCorrelationRef = mouthCorrelationTotal / ((double)NUMBER_OF_CORRELATION);
	                        }else{
                                synchronized(mFaceTrackScoreLock){
                                	// measure relative correlation change
                                    mFaceTrackScores[FaceTrackScore.FACE] = Math.abs(faceCorrelation - mFaceCorrelationRef) / mFaceCorrelationRef;
                                    mFaceTrackScores[FaceTrackScore.LEFT_EYE] = Math.abs(leftEyeCorrelation - mLeftEyeCorrelationRef) / mLeftEyeCorrelationRef;
                                    mFaceTrackScores[FaceTrackScore.RIGHT_EYE] = Math.abs(rightEyeCorrelation - mRightEyeCorrelationRef) / mRightEyeCorrelationRef;
                                    mFaceTrackScores[FaceTrackScore.MOUTH] = Math.abs(mouthCorrelation - mMouthCorrelationRef) / mMouthCorrelationRef;                                
                                }
	                        }
                    		//Increase the correlation tracking variable
                    		//and wrap it before it overflows
                    		mNumErrorTrack++;
                    		// Wrapping to NUMBER_OF_CORRELATION + 1 keeps the counter in the
                    		// scoring range instead of starting collection again.
                    		if (mNumErrorTrack == Integer.MAX_VALUE){
                    			mNumErrorTrack = NUMBER_OF_CORRELATION + 1;
                    		}
                        	
		                    // Send error data out
                    		if(mDebugDelegate != null) {  
                    			//To ensure we get all or nothing 
                    			double[] outFaceTrackScores;
                                // Cloning under the lock keeps the four scores from one update in
                                // the debug text.
                                synchronized(mFaceTrackScoreLock){
                                	outFaceTrackScores = mFaceTrackScores.clone();
                                }

                                mDebugDelegate.onDifferenceObtained(MFLocalFaceTrack.this,
                                        String.format("FACE: ref %.4f cur %.4f pDiff %.4f", mFaceCorrelationRef, faceCorrelation, outFaceTrackScores[FaceTrackScore.FACE] ),
                                        String.format("LEFT EYE: ref %.4f cur %.4f pDiff %.4f", mLeftEyeCorrelationRef, leftEyeCorrelation, outFaceTrackScores[FaceTrackScore.LEFT_EYE] ),
                                        String.format("RIGHT EYE: ref %.4f cur %.4f pDiff %.4f", mRightEyeCorrelationRef, rightEyeCorrelation, outFaceTrackScores[FaceTrackScore.RIGHT_EYE] ),
                                        String.format("MOUTH: ref %.4f cur %.4f pDiff %.4f", mMouthCorrelationRef, mouthCorrelation, outFaceTrackScores[FaceTrackScore.MOUTH] ));
                                                                
                            }//end debug delegate SCC
        	        }
		        });//end error thread post	                		
        		}
        	}else{
        		mNumErrorTrackSkips++;
        	}
        }                
    }//end findError
    
    /*
     * 	track the points into the next frame with optical flow, then verify and reset them
     */   
    public void findNextPointsWithOpticalFlow(final byte[] data, final int width, final int height) {        	
        // Runs synchronously on the caller's thread; frames arriving during calibration are
        // skipped entirely.
        if(!mIsCalibrating) {

            // First get the current picture in grayscale
            ElapsedTimer t3 = new ElapsedTimer();
            // Make a reference if we need to (should only be done once every time we calibrate)
            if (mResetOpticalFlow){
                // Only after a calibration: the current frame becomes the previous one and every
                // counter restarts, so the first flow step compares a frame with itself.
                mGrayPrevious = CameraUtils.convertCameraPreviewToBitmap(mGrayPrevious, data, width, height, 
                		CameraOrientation.ROTATE0_NOFLIP, true);
                mNumFramesSinceReset = 0;
                mNumFramesUntilReset = DEFAULT_NUM_FRAMES_UNTIL_RESET;
                mNumFramesWithNoFace = 0;
                mNumFailedReset = 0;
                mResetOpticalFlow = false;
            }

            // Reuses the buffer left behind by the last swap.
            mGrayNext = CameraUtils.convertCameraPreviewToBitmap(mGrayNext, data, width, height, 
            		CameraOrientation.ROTATE0_NOFLIP, true);
            
			// The local timer logs the cost of each stage and is restarted between stages.
			t3.log("findNextPointsWithOpticalFlow convert gray");
			t3.startTime = SystemClock.elapsedRealtime();

            // Pass image to optical Flow
            float opticalFlowError = JNIWrapper.jniOpticalFlow(mGrayPrevious, mGrayNext, mPointsReference, mPointsPrevious, mPointsNext);

			t3.log("findNextPointsWithOpticalFlow jniOpticalFlow");
			t3.startTime = SystemClock.elapsedRealtime();
            // The native call has already written the tracked points into mPointsNext, starting
            // from mPointsPrevious; this scaled error is used only in the debug output.
            double fError = ((double)opticalFlowError) / OPTICAL_FLOW_SCORE_CONSTANT;
            
            // Get the error scores
            double[] trackScores;
            synchronized(mFaceTrackScoreLock){
            	// A snapshot of the error worker's latest scores, so verifyPoints works from one
            	// consistent set.
            	trackScores = mFaceTrackScores.clone();
            }
            
            // Verify Points and get updated points 
            mNumFramesSinceReset++;
            // Counts down toward the forced reset check in verifyPoints.
            mNumFramesUntilReset--;
            
            //Update optical flow FPS and start timer again
            final double dampingConstant = 0.95;
            // Exponential smoothing of 1/interval: a steady 30 fps followed by a 1/25 s frame
            // gives 0.95*30 + 0.05*25 = 29.75. Starting from 0, the estimate needs many frames to
            // approach the real rate.
            mOpticalFlowFPS = dampingConstant * mOpticalFlowFPS + 0.05 * 
            				(1d / mOpticalFlowTimer.elapsedSeconds());
            mOpticalFlowTimer.startTime = SystemClock.elapsedRealtime();
            
            // Verifies and possibly resets mPointsNext in place, then copies the result into
            // mPointsPrevious.
            verifyPoints(mPointsNext, fError, trackScores, mGrayNext, data, width, height);  

			t3.log("findNextPointsWithOpticalFlow verify");
			t3.startTime = SystemClock.elapsedRealtime();
        
            // Assign the next image (as the previous)
            Bitmap temp = mGrayPrevious;
            mGrayPrevious = mGrayNext;
            mGrayNext = temp;
        }
    }  //end findNextPointsWithOpticalFlow
        
    // Deformable correlation code
    final double getDeformableCorrelation(int feature){
    	float[] resetRectRef = null;
    	float[] resetRectPrev = null;
    	
    	synchronized(mPointsPreviousLock){
    	switch (feature) {
    		case FaceTrackScore.FACE :
    			resetRectRef = getFaceCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
    			resetRectPrev = getFaceCoords(mPointsPrevious, mCameraPreviewWidth, mCameraPreviewHeight);
    			break;
    		case FaceTrackScore.LEFT_EYE :
    			resetRectRef = getLeftEyeCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
    			resetRectPrev = getLeftEyeCoords(mPointsPrevious, mCameraPreviewWidth, mCameraPreviewHeight);   
    			break;
    		case FaceTrackScore.RIGHT_EYE :
    			resetRectRef = getRightEyeCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
    			resetRectPrev = getRightEyeCoords(mPointsPrevious, mCameraPreviewWidth, mCameraPreviewHeight);   
    			break;
    		case FaceTrackScore.MOUTH :
    			resetRectRef = getMouthCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
    			resetRectPrev = getMouthCoords(mPointsPrevious, mCameraPreviewWidth, mCameraPreviewHeight);
    			break;
    	}
    	}
    
    	// Same scale as the small images: with a scale of 0.25, a region edge at x=100 becomes 25.
    	double trackScale = getFaceTrackingScale();
    	int[] resetRectRefTrack = new int[4];
    	int[] resetRectPrevTrack = new int[4];
    	for (int i = 0; i < 4; i++){
    		resetRectRefTrack[i] = (int) (resetRectRef[i] * trackScale);
    		resetRectPrevTrack[i] = (int) (resetRectPrev[i] * trackScale);
    	}
    	
        double correlation = JNIWrapper.jniGetDeformableCorrelation(mRGBReferenceSmall, mRGBNextSmall, 
        		resetRectRefTrack, resetRectPrevTrack);
        return correlation;
    }
    
    // Mapping methods
    public float[] mapFacePoints(float[] data, float[] out, boolean isDisplay) {
        float[] ret = (out == null) ? data.clone() : out;
        boolean needCopy = (data == ret);
        if(needCopy)
            ret = data.clone();
        if(isDisplay)
            CameraUtils.mapFacePoints(data, ret, mCameraOrientation, mCameraPreviewWidth / 2f, mCameraPreviewHeight / 2f, true);
        else
            CameraUtils.mapFacePoints(data, ret, mCameraOrientation, mDisplayWidth / 2f, mDisplayHeight / 2f, false);
        if(needCopy)
            System.arraycopy(ret, 0, data, 0, ret.length);
        return ret;
    }

        
    /**
     * Same aliasing rule as mapFacePoints, but for left, top, right, bottom boxes.
     */
    public float[] mapFaceCoordinates(float[] data, float[] out, boolean isDisplay) {        
        float[] ret = (out == null) ? data.clone() : out;
        boolean needCopy = (data == ret);
        if(needCopy)
            ret = data.clone();
        if(isDisplay)
            CameraUtils.mapFaceCoordinates(data, ret, mCameraOrientation, mCameraPreviewWidth / 2f, mCameraPreviewHeight / 2f, true);
        else
            CameraUtils.mapFaceCoordinates(data, ret, mCameraOrientation, mDisplayWidth / 2f, mDisplayHeight / 2f, false);
        if(needCopy)
            System.arraycopy(ret, 0, data, 0, ret.length);
        return ret;
    }

    
    // Verification methods
    private boolean doPointsMakeSense (float[] data){
    	//Map the points
        float[] mappedData = data.clone();
    	// Mapped to display orientation so that left, right and up mean the same for every camera
    	// rotation in the checks below.
    	CameraUtils.mapFacePoints(data, mappedData, mCameraOrientation, mCameraPreviewWidth / 2f, mCameraPreviewHeight / 2f, true);
    	
    	//Left Eye   			Right Eye				 Outer Mouth
    	boolean lel = mappedData [8] > mappedData [4] && mappedData [11] > mappedData [7];
    	boolean rel = mappedData [16] > mappedData [12] && mappedData [19] > mappedData [15];
    	boolean ml1 = mappedData [28] > mappedData [20] && mappedData [31] > mappedData [23] && mappedData [31] > mappedData [25] && mappedData [31] > mappedData [27];
    	//Left eye is not to the right of the right eye
    	boolean nrl = mappedData [16] > mappedData [4];
    	
    	//Surface area checks to see if it looks like a face
        boolean geometryMakesSense = doGeometryMakeSense(mappedData);
        //checks to see if we think we are looking at a face (from a good perspective)
        boolean perspectiveMakesSense = doPerspectiveMakeSense(mappedData);
        
        //Check the area spanned by the first two points has not shrunk below a fifth of the reference face box
        boolean isTooSmall = false;
        // The box spanned by floats 0..3 must cover at least a fifth of the calibration face box
        // area: a 200x200 reference needs at least 8000 square pixels.
        if (mCameraFaceCoordsRef != null){
        	RectF faceNext = getBoundRectF(mappedData, 0, 4);
        	RectF faceRef = getBoundRectF(mCameraFaceCoordsRef, 0, 4);
        	
        	isTooSmall = faceNext.width() * faceNext.height() < faceRef.width() * faceRef.height() * 0.2f;
        }
        
        return  lel && rel && ml1 && nrl && geometryMakesSense && perspectiveMakesSense && !isTooSmall;
    }
    
    //Check the shape ratios of the feature points against the reference
    private boolean doGeometryMakeSense (float[] fcs){
    	// Each current ratio is divided by its calibration value. Aspect ratios must stay within
    	// [0.5, 2] and mouth-to-eye area ratios within [1/3, 3]. Example: a reference eye aspect
    	// of 2 and a current aspect of 5 gives 2.5 and fails.
    	RectF eyeLeft = getLeftEyeBox(fcs);
    	RectF eyeRight = getRightEyeBox(fcs);
    	RectF mouth = getMouthBox(fcs);

        //Aspect ratios of the features and mouth to eye area ratios
        float L1Ratio = eyeLeft.width() / eyeLeft.height();
        float R1Ratio = eyeRight.width() / eyeRight.height();
        float M1Ratio = mouth.width() / mouth.height(); 
        
        float L1M1Ratio = (mouth.width() * mouth.height()) / (eyeLeft.width() * eyeLeft.height()); 
        float R1M1Ratio = (mouth.width() * mouth.height()) / (eyeRight.width() * eyeRight.height()); 
        
        L1Ratio /= mGeometryELRatio;
        R1Ratio /= mGeometryERRatio;
        M1Ratio /= mGeometryMRatio;
       
        L1M1Ratio /= mGeometryELMRatio;
        R1M1Ratio /= mGeometryERMRatio;
        
        boolean geometryMakesSense = true;

        if (L1Ratio > 2 || L1Ratio < 1f / 2f){
        	geometryMakesSense = false;
        }
        if (R1Ratio > 2 || R1Ratio < 1f / 2f){
        	geometryMakesSense = false;
        }
        if (M1Ratio > 2 || M1Ratio < 1f / 2f){
        	geometryMakesSense = false;
        }        
        if (geometryMakesSense){
            if (L1M1Ratio > 3 || L1M1Ratio < 1f / 3f){
            	geometryMakesSense = false;
            }
            if (R1M1Ratio > 3 || R1M1Ratio < 1f / 3f){
            	geometryMakesSense = false;
            }
        }
        
        //Relative horizontal positionment 
        if (geometryMakesSense){
        	// Where the mouth centre sits between the eye centres: eyes at x=100 and x=200 with
        	// the mouth at 150 give 0.5, and values below 0.1 or above 0.9 fail.
        	float lRRatio = (mouth.centerX() - eyeLeft.centerX()) / (eyeRight.centerX() - eyeLeft.centerX());
        	if (lRRatio < 0.1f || lRRatio > 0.9f){
            	geometryMakesSense = false;
        	}
        }        
        
        return geometryMakesSense;
    }
    //end surface area ratios
    
    //Check the perspective, i.e. do the ratio nearly match
    private boolean doPerspectiveMakeSense (float[] fcs){
    	// Compares horizontal eye spacing divided by vertical eye-to-mouth distance with its
    	// reference. With a reference of 1.2 the allowed range is 0.6..2.4.
    	RectF eyeLeft = getLeftEyeBox(fcs);
    	RectF eyeRight = getRightEyeBox(fcs);
    	RectF mouth = getMouthBox(fcs);
    	
        boolean perspectiveMakesSense = true;
    	
    	//Horizontal perspective
        float eyeMouthRatio = eyeRight.centerX() - eyeLeft.centerX(); 
        eyeMouthRatio /= mouth.centerY() - (eyeRight.centerY() + eyeLeft.centerY()) / 2f;
        
        if (eyeMouthRatio < (0.5 * mGeometryEMRatio)){
        	perspectiveMakesSense = false;
        }else if (eyeMouthRatio > (2f * mGeometryEMRatio)){
        	perspectiveMakesSense = false;
        }
        if (perspectiveMakesSense){
            //Vertical perspective
            float lrW = eyeLeft.width() / eyeRight.width();
            float lrH = eyeLeft.height() / eyeRight.height();
            // Eyes of very different size (ratio outside 0.67..1.5) fail only when the spacing
            // ratio is at or above its reference.
            if ((lrW > 1.5 || lrW < 0.67 || lrH > 1.5 || lrH < 0.67) && eyeMouthRatio >= mGeometryEMRatio){
            	perspectiveMakesSense = false;
            }
        }
        return perspectiveMakesSense;
    }
    //end perspective ratios

    //Utilities 
    private double getFaceTrackingScale(){
    	// 50 divided by the longest side of the expanded, clamped reference face box: a 160x200
    	// box gives 0.25, so the small images are a quarter of the preview size.
    	float[] coords = getFaceCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
    	return FACE_TRACK_FACE_SIZE / Math.max(coords[2] - coords[0], coords[3] - coords[1]);
    }
        
    /*
     * 	Set the coordinates in camera preview dimensions (e.g. 640 x 480)
     */    
    public void setCameraFaceCoordinates(Camera.Face face) {
    	
        // Camera.Face rectangles span -1000..1000 on each axis: left = -500 with a 640 wide
        // preview maps to (500 / 2000) * 640 = 160.
        if(face != null && face.rect != null && getCameraPreviewWidth() > 0 && getCameraPreviewHeight() > 0){
        	float[] coords = new float[4];
            
        	// face coordinates run from -1000 to 1000, map them to the preview size
            Rect coords_i = face.rect;
            coords[0] = (coords_i.left + 1000f) / 2000 * getCameraPreviewWidth();
            coords[1] = (coords_i.top + 1000f) / 2000 * getCameraPreviewHeight();
            coords[2] = (coords_i.right + 1000f) / 2000 * getCameraPreviewWidth();
            coords[3] = (coords_i.bottom + 1000f) / 2000 * getCameraPreviewHeight();
            
            setCameraFaceCoordinates(coords);
        	
        }else{
            setCameraFaceCoordinates((float[]) null);
        }
    }

    /**
     * Stores a copy, or null when coords is null, outside the preview bounds or zero in width or
     * height. The debug delegate still receives the mapped box even when it was rejected.
     */
    public void setCameraFaceCoordinates(float[] coords){
        synchronized(mCameraFaceCoordsNextLock){
            float maxWidth = (float) getCameraPreviewWidth();
            float maxHeight = (float) getCameraPreviewHeight();
        	//We do checks to see that the face coordinates are good
        	//If they are not good then we set to null
        	if (coords == null){
        		mCameraFaceCoordsNext = null;
        	}else if (coords[0] < 0 || coords[0] > maxWidth ||
        				coords[1] < 0 || coords[1] > maxHeight ||
        				coords[2] < 0 || coords[2] > maxWidth ||
        				coords[3] < 0 || coords[3] > maxHeight ||
        					coords[2] - coords[0] == 0 || coords[3] - coords[1] == 0){
        		mCameraFaceCoordsNext = null;
        	}else{
        		//Update them!
        		mCameraFaceCoordsNext = coords.clone();
        	}
        }
        //Map the face coordinates
        if(mDebugDelegate != null) {
        	float[] mappedCoords = coords;
        	if (coords != null){
        		// Mapped into a new array, so the caller's coords are not changed.
        		mappedCoords = mapFaceCoordinates(coords, null, true);
        	}
            mDebugDelegate.onCameraFaceCoordsUpdated(MFLocalFaceTrack.this, mappedCoords);
        }
    }

    /*
     * 	Get the coordinates in camera preview dimensions (e.g. 640 x 480)
     * none means can't see a face
     */    
    public float[] getCameraFaceCoordinates() {
        // Returns a copy so callers never touch the locked array; null means no face is currently
        // known.
        synchronized(mCameraFaceCoordsNextLock){
            return mCameraFaceCoordsNext != null ? mCameraFaceCoordsNext.clone() : null;
        }
    }
    
    /*
     * 	Updates the reference points when start tracking
     */
    final void updateReference(Bitmap colorBitmap, Bitmap grayBitmap, int[] facePoints, Bitmap displayBitmap) {                                                    
    	//facePoints are the coordinates on the display frame
    	final int nPoints = facePoints.length;
		// Runs on the calibration worker; detector values are copied into the first
		// facePoints.length slots, which must not exceed 40.
		for (int j = 0; j < nPoints; j++) {
			mPointsReference[j] = (float)facePoints[j];
		}
		
		//generate the previous tracking frame coordinates from screen data
		mPointsReference = mapFacePoints(mPointsReference, mPointsReference, false);
		        
		//Initialize the previous and next points to the same as reference
		//They will be updated soon enough
		System.arraycopy(mPointsReference, 0, mPointsPrevious, 0, mPointsReference.length);
		// Previous and next start equal to the reference, so the first flow step starts from the
		// calibrated points.
		System.arraycopy(mPointsReference, 0, mPointsNext, 0, mPointsReference.length);
		   
		//Get the current track scale and resize the colored bitmap 
		double dim = getFaceTrackingScale();
        // The scale is taken from the new reference points: a 640x480 frame at 0.25 becomes
        // 160x120, and findError resizes every later frame to that size.
        mRGBReferenceSmall = BitmapUtils.resize(colorBitmap, (int)(colorBitmap.getWidth() * dim), 
        		(int)(colorBitmap.getHeight() * dim), Bitmap.Config.ARGB_8888, true);
        
        //Get the new average RGB color
        JNIWrapper.jniGetRGBAverage(mRGBReferenceSmall, mAverageRGBReference);    

        // mapping camera coordinates onto the bitmap size (both has 0.0 as topleft)
        float[] mappedPoints = mapFacePoints(mPointsReference, null, true);
        
		//Calculate the reference aspect, area and position ratios
        RectF eyeLeft2 = getLeftEyeBox(mappedPoints);
        RectF eyeRight2 = getRightEyeBox(mappedPoints);
        RectF mouth2 = getMouthBox(mappedPoints);
		
	    // Calibration shape ratios, computed in display space because doGeometryMakeSense and
	    // doPerspectiveMakeSense get display-mapped points.
	    mGeometryELRatio = eyeLeft2.width()/eyeLeft2.height();
	    mGeometryERRatio = eyeRight2.width()/eyeRight2.height();
	    mGeometryMRatio = mouth2.width()/mouth2.height(); 
	        
	    mGeometryELMRatio = (mouth2.width() * mouth2.height()) / (eyeLeft2.width() * eyeLeft2.height()); 
	    mGeometryERMRatio = (mouth2.width() * mouth2.height()) / (eyeRight2.width() * eyeRight2.height()); 
	                    
	    // Eye spacing divided by vertical eye-to-mouth distance, the reference for the perspective
	    // check.
	    mGeometryEMRatio = (eyeRight2.centerX() - eyeLeft2.centerX()); 
	    mGeometryEMRatio /= (mouth2.centerY() - ((float)(eyeRight2.centerY() + eyeLeft2.centerY()) / 2f));
	        
        // tracking templates
        mCameraFaceCoordsRef = getCameraFaceCoordinates();
                        	
        // The face box is read at calibration time; without one, no new templates are cut and the
        // stored reference box stays null, so canResetFace returns false.
        if (mCameraFaceCoordsRef != null){
        	Paint paint = new Paint();
        	paint.setColor(0xffffffff);
        
        	RectF leBox = getLeftEyeBox(mPointsReference);
        	RectF reBox = getRightEyeBox(mPointsReference);
        	RectF mBox = getMouthBox(mPointsReference);
        	        	
        	// Each template is the feature's unexpanded bounding box, cut from the
        	// preview-orientation gray frame by drawing it offset so the box corner lands at 0,0.
        	int width = (int) (leBox.width());
        	int height = (int) (leBox.height());        
            mGrayLeftEyeTemplate = BitmapUtils.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            Canvas leftEyeTemplateCanvas = new Canvas(mGrayLeftEyeTemplate);                     
            leftEyeTemplateCanvas.drawBitmap(grayBitmap, -leBox.left, -leBox.top, paint);

        	width = (int) (reBox.width());
        	height = (int) (reBox.height());               
            mGrayRightEyeTemplate = BitmapUtils.createBitmap(width, height, Bitmap.Config.ALPHA_8);      
            Canvas rightEyeTemplateCanvas = new Canvas(mGrayRightEyeTemplate);                     
            rightEyeTemplateCanvas.drawBitmap(grayBitmap, -reBox.left, -reBox.top, paint);

        	width = (int) (mBox.width());
        	height = (int) (mBox.height());               
            mGrayMouthTemplate = BitmapUtils.createBitmap(width, height, Bitmap.Config.ALPHA_8);      
            Canvas mouthTemplateCanvas = new Canvas(mGrayMouthTemplate);                     
            mouthTemplateCanvas.drawBitmap(grayBitmap, -mBox.left, -mBox.top, paint);

            // The calibration face box is scaled to half size with bitmap filtering to form the
            // face template.
            Rect faceRef = new Rect((int)mCameraFaceCoordsRef[0], (int)mCameraFaceCoordsRef[1], 
            		(int)mCameraFaceCoordsRef[2], (int)mCameraFaceCoordsRef[3]);
            RectF faceDest = new RectF(0,0, (int)((mCameraFaceCoordsRef[2] - mCameraFaceCoordsRef[0]) * TEMPLATE_FACE_SCALE), 
            								(int)((mCameraFaceCoordsRef[3] - mCameraFaceCoordsRef[1]) * TEMPLATE_FACE_SCALE));

        	mGrayFaceTemplate = BitmapUtils.createBitmap((int)(faceDest.width()), 
            		(int)(faceDest.height()), Bitmap.Config.ALPHA_8);      
            Canvas faceTemplateCanvas = new Canvas(mGrayFaceTemplate);    
            
            paint.setFilterBitmap(true);
            faceTemplateCanvas.drawBitmap(grayBitmap, faceRef, faceDest, paint);
        }
                
        if(mDebugDelegate != null) {        	
            // Receives the oriented display bitmap and the reference points mapped to display
            // space.
            mDebugDelegate.onReferenceUpdated(MFLocalFaceTrack.this,
            	displayBitmap, mappedPoints);
        }
    }
        
    private void verifyPoints(final float[] data, final double opticalFlowError, final double[] trackScores,
                                 final Bitmap grayBitmap, final byte[] dccData, final int dccWidth, final int dccHeight) {
    	// data is mPointsNext in preview coordinates; it may be changed in place by the reset
    	// calls below.
    	Preconditions.checkState(data.length == NUMBER_OF_FACEPOINTS,
                "Number of points must be " + NUMBER_OF_FACEPOINTS + " instead of " + data.length);
    	
    	//The points before any reset
    	float[] originalPoints = data.clone();
    	
    	//The threshold for resetting points
    	double resetThreshold = DEFAULT_FACE_RESET_THRESHOLD;
    	
    	//Are we allowed to reset?
    	boolean isTimeToReset = mNumFramesUntilReset > 0;
    	    	
    	// When the countdown runs out, the threshold is capped at 0.04 and the countdown is
    	// reloaded with three seconds of frames: at 20 fps that is 60.
    	if (!isTimeToReset){
    		resetThreshold = Math.min(resetThreshold, MIN_FACE_RESET_THRESHOLD);
    		mNumFramesUntilReset = (int) (mOpticalFlowFPS * 3);
    	}

    	// how good are the points
    	//Determine if the points are currently good
    	boolean pointsAreGood = doPointsMakeSense(data);    
    	// Points failing the shape checks raise the threshold to the maximum and count as bad.
    	boolean pointsAreBad = false;
    	
    	//Not good... so lower our expectation of the points
    	//A bad point will have larger reset thresholds
    	if (!pointsAreGood){
			resetThreshold = Math.max(resetThreshold, MAX_FACE_RESET_THRESHOLD);
			pointsAreBad = true;
    	}
    	
    	// determine validness of the scores
    	//A feature is reset when its score is not below 1... by default nothing is reset and the face is valid
    	boolean shouldResetLeftEye = false;
    	boolean shouldResetRightEye = false;
    	boolean shouldResetMouth = false;     
    	boolean isFacialGuessValid = true;
    	
    	if (trackScores != null){    
    		
    		//Get the face ranges
    		shouldResetLeftEye = !(trackScores[FaceTrackScore.LEFT_EYE] < 1);
    		// !(x < 1) also flags a feature whose score is NaN, not only scores of 1 or more.
    		shouldResetRightEye = !(trackScores[FaceTrackScore.RIGHT_EYE] < 1);
    		shouldResetMouth = !(trackScores[FaceTrackScore.MOUTH] < 1);   
    		
    		// Example: left 1.2, right 1.0 and mouth 2.0 give 1.2 + 1.0 + 1.0 = 3.2, which makes
    		// the guess invalid; the points are marked bad only above 10, or above 6 when the face
    		// score is above 2.
    		double faceCorr = trackScores[FaceTrackScore.LEFT_EYE] + trackScores[FaceTrackScore.RIGHT_EYE] +
    						0.5 * trackScores[FaceTrackScore.MOUTH];
    		if (faceCorr >= 3){
    			isFacialGuessValid = false;
    			if (faceCorr > 10){
        			pointsAreBad = true;
    			}else if ((faceCorr > 6) && (trackScores[FaceTrackScore.FACE] > 2)){
        			pointsAreBad = true;    				
    			}
    		}
    	}
    	
		// Bad points raise the threshold to at least 0.08.
		if (pointsAreBad){
			resetThreshold = Math.max(resetThreshold, BAD_POINTS_RESET_THRESHOLD);
		}
    	
    	//If we forced a full reset then must assume we lost the face
    	if (mForceFullReset){
    		// A forced reset is treated like a lost face, so the widest threshold is used.
    		resetThreshold = Math.max(resetThreshold, MAX_FACE_RESET_THRESHOLD);
    	}
    	
    	//Move the threshold towards the max threshold with each failed reset
        resetThreshold = Math.min(resetThreshold + (MAX_FACE_RESET_THRESHOLD - resetThreshold) * mNumFailedReset / 10.0,
                MAX_FACE_RESET_THRESHOLD);

    	//Regions that were reset, for the debug overlay
    	List<RectF> rectFResets = new ArrayList<RectF>();
        // The threshold has already moved a tenth of its gap to 0.1 per failed reset: 0.045 after
        // 2 failures becomes 0.045 + 0.055 * 0.2 = 0.056, and from ten failures on it sits at 0.1.
        float[] nextCoords = getCameraFaceCoordinates();
        
        // No reset is tried unless the templates, the calibration box and a current face box all
        // exist.
        if (canResetFace() && nextCoords != null){
	    	// no valid points or face or not time to reset
	    	if ((!pointsAreGood || !isFacialGuessValid || !isTimeToReset || mForceFullReset)){
	    		//Resetting full face every 2 frames
	    		if (mNumFramesSinceReset % 2 == 0){
		            // Full reset on even counts of frames since the last reset; the native call
		            // searches the templates around the current face box at half scale and writes
		            // the points found into data.
		            JNIWrapper.jniResetPointsFully(grayBitmap, mGrayFaceTemplate, 
		            		mGrayLeftEyeTemplate, mGrayRightEyeTemplate, mGrayMouthTemplate,
		            		mPointsReference, data, 
		            		mCameraFaceCoordsRef, nextCoords, 
		            		1 / 2f, resetThreshold);
		            // The face box is taken after the reset, so the debug overlay shows where the
		            // points landed.
		            rectFResets.add(getFaceBox(data));

	            	//Count the resets that did not move the points
					if ((!pointsAreGood || !isFacialGuessValid) || mForceFullReset){
		                // A reset that left every point unchanged counts as failed; one that moved
		                // them clears the failure count and restarts the frame count.
		                if (equalPoints(data, originalPoints)){
		                	mNumFailedReset++;
		                }else{
		                	mNumFailedReset = 0;
		                	mNumFramesSinceReset = 0;
		                }
	            	}
	                // Cleared only here, so a forced reset stays pending across odd frames or
	                // frames with no face box.
	                mForceFullReset = false;    		    	    
	    		}//end if time to reset
	    	}else{
	    		// valid points, partial reset every 4 frames
	            if (mNumFramesSinceReset % 4 == 0){
		        	// Current face width relative to the calibration width: 150 against 200 gives
		        	// 0.75, which tells the native search how much to scale the templates.
		        	float faceRatio = (nextCoords[2] - nextCoords[0]) / 
		        			(mCameraFaceCoordsRef[2] - mCameraFaceCoordsRef[0]);	       
		        	double partialCCS = 0.05;
		        	float partialCCSMax = 1;
		        	
		        	//The first mode of partial reset resets the eyes with DCC and always resets the mouth
		    		if (partialReset % 3 == 0){                		
		                // The RGB frame for DCC is converted only when some feature is flagged,
		                // reusing mRGBMemOpt2.
		                if (shouldResetLeftEye || shouldResetRightEye || shouldResetMouth){
	            			mRGBMemOpt2 = CameraUtils.convertCameraPreviewToBitmap(mRGBMemOpt2, dccData, dccWidth, dccHeight, 
	                        		CameraOrientation.ROTATE0_NOFLIP, false);
		                }
		        		if (shouldResetLeftEye){
		        			resetPartiallyDCC(mRGBMemOpt2, ResetFeature.LEFT_EYE, data, faceRatio);
		        			rectFResets.add(getLeftEyeBox(data));                     			
		                }    
                        if (shouldResetRightEye){    
                        	resetPartiallyDCC(mRGBMemOpt2, ResetFeature.RIGHT_EYE, data, faceRatio);
                        	rectFResets.add(getRightEyeBox(data));                     			
                        }
		                
	                	// In mode 0 the mouth is reset from its gray template on every partial
	                	// pass, flagged or not.
	                	JNIWrapper.jniResetPointsPartially(grayBitmap, mGrayMouthTemplate,  
	                			data, ResetFeature.MOUTH, faceRatio, partialCCSMax, partialCCS);
	                	rectFResets.add(getMouthBox(data));
		        	}else if (partialReset % 3 == 1){
		        		//The second mode of reset is every feature is resets as if on their own
		        		if (shouldResetLeftEye){
		                	// Mode 1 resets only the flagged features, each against its own gray
		                	// template.
		                	JNIWrapper.jniResetPointsPartially(grayBitmap, mGrayLeftEyeTemplate,  
		                			data, ResetFeature.LEFT_EYE, faceRatio, partialCCSMax, partialCCS);
		                	rectFResets.add(getLeftEyeBox(data));                     			
		        		}
		        		if (shouldResetRightEye){    
		                	JNIWrapper.jniResetPointsPartially(grayBitmap, mGrayRightEyeTemplate, 
		                			data, ResetFeature.RIGHT_EYE, faceRatio, partialCCSMax, partialCCS);
		                	rectFResets.add(getRightEyeBox(data));                     			
		                }
		                if (shouldResetMouth){
		                	JNIWrapper.jniResetPointsPartially(grayBitmap, mGrayMouthTemplate,  
		                			data, ResetFeature.MOUTH, faceRatio, partialCCSMax, partialCCS);
		                	rectFResets.add(getMouthBox(data));
		                }                                  			
		        	}
	        	}
	    	}    		
        }
        
    	// Lost means the points were judged bad and no reset moved any of them.
    	boolean pointsLost = pointsAreBad && equalPoints(data, originalPoints);

    	if (pointsLost){
            mNumFramesWithNoFace ++;
        }else{
            mNumFramesWithNoFace = 0;
        }                
        
        // More than twenty seconds of lost frames at the current FPS (300 at 15 fps), or more than
        // 100 failed resets in a row, asks the listener for a new calibration.
        boolean needToReset = (mNumFramesWithNoFace > (int)(mOpticalFlowFPS * 20)) || (mNumFailedReset > 100);
        
        //Assign the reset and confirmed points
        synchronized(mPointsPreviousLock){
        for (int j = 0; j < NUMBER_OF_FACEPOINTS; j+=2) {
            // Clamped to the preview bounds under the lock so the error worker never reads points
            // off the frame; mPointsNext gets the same values for the next flow step.
            mPointsPrevious[j] = Math.min(Math.max(data[j], 0), mCameraPreviewWidth);
            mPointsPrevious[j + 1] = Math.min(Math.max(data[j + 1], 0), mCameraPreviewHeight);
        }
        System.arraycopy(mPointsPrevious, 0, mPointsNext, 0, mPointsPrevious.length);
        }
        
        // Listeners and the overlay get display-space points; the tracked arrays stay in preview
        // space.
        float[] mappedPoints = mapFacePoints(mPointsPrevious, null, true);
        
        if (mOnPointsUpdateListener != null){
        	mOnPointsUpdateListener.onPointsUpdated(this, mappedPoints, pointsLost, needToReset);
        }
        
        //Update debug overlay with the found points
        if(mDebugDelegate != null) {
            // Green means not flagged, red means flagged for reset, and gray overrides both when
            // the points are lost.
            Points leftEye = new Points();
            leftEye.setData(Arrays.copyOfRange(mappedPoints, POINT_LEFT_EYE_START, POINT_LEFT_EYE_START + POINT_EYE_LENGTH));
            if (!shouldResetLeftEye){
            	leftEye.setColor(Color.GREEN);
            }else{
            	leftEye.setColor(Color.RED);
            }
            if (pointsLost){
            	leftEye.setColor(Color.GRAY);
            }
            
            Points rightEye = new Points();
            rightEye.setData(Arrays.copyOfRange(mappedPoints, POINT_RIGHT_EYE_START, POINT_RIGHT_EYE_START + POINT_EYE_LENGTH));
            if (!shouldResetRightEye){
            	rightEye.setColor(Color.GREEN);
            }else{
            	rightEye.setColor(Color.RED);
            }                	
            if (pointsLost){
            	rightEye.setColor(Color.GRAY);
            }

            Points mouth = new Points();
            mouth.setData(Arrays.copyOfRange(mappedPoints, POINT_OUTER_MOUTH_START, POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH));
            if (!shouldResetMouth){
            	mouth.setColor(Color.GREEN);
            }else{
            	mouth.setColor(Color.RED);
            }                	
            if (pointsLost){
            	mouth.setColor(Color.GRAY);
            }
            
            List<Points> ans = new ArrayList<Points>();
        	
            ans.add(leftEye);
            ans.add(rightEye);
            ans.add(mouth);
            mDebugDelegate.onPointsUpdated(MFLocalFaceTrack.this, ans);            
            
            //Get the rects we needed to reset on the debugger            
            float[] rectsNeeded = new float [rectFResets.size() * 4];
            // Each reset box is mapped to display space in place and packed as four floats.
            for (int i = 0; i < rectFResets.size(); i++){
            	RectF d = rectFResets.get(i);
            	float[] temp = new float[]{d.left, d.top, d.right, d.bottom};
            	mapFaceCoordinates(temp, temp, true);
            	rectsNeeded[(i*4) + 0] = temp[0];
            	rectsNeeded[(i*4) + 1] = temp[1];
            	rectsNeeded[(i*4) + 2] = temp[2];
            	rectsNeeded[(i*4) + 3] = temp[3];
            }

            // Mode shown as partialReset % 3, matching the branch choice above.
            mDebugDelegate.onVerified(
                MFLocalFaceTrack.this, 
                    String.format("Points? %b, face? %b, frame? %b, bad? %b, lost? %b MODE %d", 
                    		pointsAreGood, isFacialGuessValid, 
                    		isTimeToReset, pointsAreBad, pointsLost, (partialReset % 3)), 
                    String.format("Optical Flow error %.4f FPS %.2f thresh %f \n nUntilReset "
                                    + "%d, nSinceReset %d, nFailedReset %d", 
                opticalFlowError, mOpticalFlowFPS, resetThreshold,
                mNumFramesUntilReset, mNumFramesSinceReset, mNumFailedReset), rectsNeeded);
        }
    }    

    /**
     * Scales the points and frame into small-reference coordinates, runs native DCC against the
     * expanded feature crop of the small reference, and scales the result back. Example: scale
     * 0.25 turns x=200 into 50; if DCC moves it to 52, data gets 208.
     */
    private void resetPartiallyDCC(Bitmap rgbBitmap, int resetFeature, float[] data, float faceScale){
		float[] scaledPoints = data.clone();
		float[] scaledReferencePoints = mPointsReference.clone();
		double scale = getFaceTrackingScale();

		for (int i = 0; i < data.length; i++){
			scaledPoints[i] = (float) (scaledPoints[i] * scale);
			scaledReferencePoints[i] = (float) (scaledReferencePoints[i] * scale);
		}
		
		Bitmap tmpRGB = BitmapUtils.resize(rgbBitmap, (int)(rgbBitmap.getWidth() * scale),
	    		(int)(rgbBitmap.getHeight() * scale), rgbBitmap.getConfig(), true);
	    Bitmap referenceRGBSmallTmp;	        
	    // The resized frame matches the small reference only while the frame size equals the one
	    // used at calibration.
	    Preconditions.checkState(tmpRGB.getWidth() == mRGBReferenceSmall.getWidth() && 
				tmpRGB.getHeight() == mRGBReferenceSmall.getHeight(), "NOT SAME SIZE");
		    
		double minCorr;
		double maxCorr;
		RectF reBox;
		if (resetFeature == ResetFeature.LEFT_EYE){
			reBox = getLeftEyeBox(scaledReferencePoints);
			expandRectF(reBox, 1.5f, 1.5f);
            // The accepted correlation window is set relative to the feature's reference average:
            // 0.5x to 1.25x for the eyes and 0.5x to 1.5x for the mouth.
            minCorr = 0.5 * mLeftEyeCorrelationRef;
            maxCorr = 1.25 * mLeftEyeCorrelationRef;
		}else if (resetFeature == ResetFeature.RIGHT_EYE){
			reBox = getRightEyeBox(scaledReferencePoints);
			expandRectF(reBox, 1.5f, 1.5f);
            minCorr = 0.5 * mRightEyeCorrelationRef;
            maxCorr = 1.25 * mRightEyeCorrelationRef;
		}else if (resetFeature == ResetFeature.MOUTH){
	        reBox = getMouthBox(scaledReferencePoints);
	        expandRectF(reBox, 1.25f, 1.25f);
            minCorr = 0.5 * mMouthCorrelationRef;
            maxCorr = 1.5 * mMouthCorrelationRef;
		}else{
			// Any other feature code leaves data untouched.
			return;
		}
		
		// A collapsed box cannot be cropped, so data is left as it was.
		if (reBox.width() <= 0 || reBox.height() <= 0){
			return;
		}
		
	    Bitmap eyeSquare = BitmapUtils.createBitmap((int)(reBox.width()),  
	           	(int)(reBox.height()), mRGBReferenceSmall.getConfig());                        	                        		                             
	    Canvas tmpCanvas = new Canvas(eyeSquare);
	    
	    // Drawing with a negative offset copies the expanded feature region of the small reference
	    // into the crop's origin.
	    tmpCanvas.drawBitmap(mRGBReferenceSmall, -reBox.left, -reBox.top, tmpPaint);
	    referenceRGBSmallTmp = eyeSquare;
	    
		JNIWrapper.jniResetPointsPartiallyDCC(tmpRGB, referenceRGBSmallTmp,  
						scaledPoints, resetFeature, faceScale, 1f, minCorr, maxCorr);
		
    	// Undoes the scaling so data returns to preview coordinates.
    	for (int i = 0; i < data.length; i++){
    		data[i] = (float) (scaledPoints[i] / scale);
    	}                        	
    }
    
    /**
     * The mapping, the clamping of points and the face box validation all read these; until they
     * are set the values are -1.
     */
    public void setCameraPreviewSize(int width, int height){
        mCameraPreviewWidth = width;
        mCameraPreviewHeight = height;
    }

    /**
     * Used as the mapping centre when converting display-space points back to preview space.
     */
    public void setDisplaySize(int width, int height){
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    public int getCameraPreviewWidth() { return mCameraPreviewWidth; }    
    public int getCameraPreviewHeight() { return mCameraPreviewHeight; }
    
    public int getDisplayWidth() { return mDisplayWidth; }    
    public int getDisplayHeight() { return mDisplayHeight; }
    
    // Bounding rectangle box code
    public static RectF getFaceBox(float[] points) {
    	// Eyes and outer mouth together (floats 4..31); the two leading points and the inner mouth
    	// are left out.
    	return getBoundRectF(points, POINT_LEFT_EYE_START, POINT_INNER_MOUTH_START);
    }
            
    public static RectF getLeftEyeBox(float[] points) {
        return getBoundRectF(points, POINT_LEFT_EYE_START, POINT_RIGHT_EYE_START);
    }
    
    public static RectF getRightEyeBox(float[] points) {
    	return getBoundRectF(points, POINT_RIGHT_EYE_START, POINT_OUTER_MOUTH_START);
    }            
            
    public static RectF getMouthBox(float[] points) {
    	return getBoundRectF(points, POINT_OUTER_MOUTH_START, POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH);
    }
    
    /**
     * Reads x,y pairs from pointStart up to but not including pointEnd; the loop advances two
     * floats per pass. Example: (10,20) and (30,5) give left 10, top 5, right 30, bottom 20.
     */
    public static RectF getBoundRectF(float[] points, int pointStart, int pointEnd) {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;
        
        int length = pointEnd - pointStart;
        
        Preconditions.checkState(length % 2 == 0, "Length must be multiple of two: " + length);  //Need x and y coordinate per point
       
        for(int i = pointStart; i < pointEnd; i++) {
            // The extra increment moves i to the y value, so each pass consumes one pair.
            float x = points[i++];
            float y = points[i];
            if(x < minX)
                minX = x;
            if(x > maxX)
                maxX = x;
            if(y < minY)
                minY = y;
            if(y > maxY)
                maxY = y;            
        }
        return new RectF(minX, minY, maxX, maxY);
    }
    //END BOUNDRECT code for faces
        
    public static float[] getFaceCoords(float[] points, int maxWidth, int maxHeight) {
        // Eye-to-mouth box expanded by 1.5 and clamped, used for the tracking scale and the face
        // correlation region.
        return getBoundCoords(points, POINT_LEFT_EYE_START, POINT_INNER_MOUTH_START, 
        						FACE_TRACK_FACE_SCALE, FACE_TRACK_FACE_SCALE, maxWidth, maxHeight);
    }    
    
    public static float[] getLeftEyeCoords(float[] points, int maxWidth, int maxHeight) {
        return getBoundCoords(points, POINT_LEFT_EYE_START, POINT_RIGHT_EYE_START, 
        						FACE_TRACK_EYE_SCALE, FACE_TRACK_EYE_SCALE, maxWidth, maxHeight);
    }
    
    public static float[] getRightEyeCoords(float[] points, int maxWidth, int maxHeight) {
        return getBoundCoords(points, POINT_RIGHT_EYE_START, POINT_OUTER_MOUTH_START, 
        						FACE_TRACK_EYE_SCALE, FACE_TRACK_EYE_SCALE, maxWidth, maxHeight);
    }
    
    public static float[] getMouthCoords(float[] points, int maxWidth, int maxHeight) {
    	return getBoundCoords(points, POINT_OUTER_MOUTH_START, POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH, 
    							FACE_TRACK_MOUTH_SCALE, FACE_TRACK_MOUTH_SCALE, maxWidth, maxHeight);
    }
    
    //Expanded bounding box of a point range, clamped to the given size, as left, top, right, bottom
    public static float[] getBoundCoords(float[] points, int pointStart, int pointEnd, float scaleX, float scaleY, int maxWidth, int maxHeight) {       
    	// Each edge is clamped into [0, max]: a box from 100 to 140 expanded by 2 becomes 80..160,
    	// and with maxWidth 150 the right edge becomes 150.
    	Preconditions.checkState(points.length == NUMBER_OF_FACEPOINTS, "Number of points must be " + NUMBER_OF_FACEPOINTS +" not " + points.length);
    	
    	RectF resetBoxRef = MFLocalFaceTrack.getBoundRectF(points, pointStart, pointEnd);
    	expandRectF(resetBoxRef, (scaleX), (scaleY));
    	float[] resetCoordsRef = new float[]{
    			Math.max(Math.min(resetBoxRef.left, maxWidth), 0),
    			Math.max(Math.min(resetBoxRef.top, maxHeight), 0), 
        		Math.max(Math.min(resetBoxRef.right, maxWidth), 0),
        		Math.max(Math.min(resetBoxRef.bottom, maxHeight), 0)
    	};
    	return resetCoordsRef;
    }
            
    public static void expandRectF(RectF d, float scaleX, float scaleY){
        // Half of the added size goes on each side: width 40 at scale 1.5 adds 10 left and 10
        // right; a scale below 1 shrinks the box.
        float xDif = d.width() * (scaleX - 1) / 2f;
        float yDif = d.height() * (scaleY - 1) / 2f;
              
        d.left = d.left - xDif;
        d.top = d.top - yDif;    
        d.right = d.right + xDif;
        d.bottom = d.bottom + yDif;        
    }
    
    /**
     * Exact float comparison; null or mismatched lengths give false, two empty arrays give true,
     * and any NaN makes the arrays unequal.
     */
    public static boolean equalPoints(float[] a, float[] b){
        boolean ret = false;
        if(a != null && b != null && a.length == b.length) {
            ret = true;
            final int n = a.length;
            for(int i = 0; i < n; i++) {
                if(a[i] != b[i]) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }
    
}  //end class MFLocalFaceTrack
