/*
 * Static helpers for device facts: byte formatting, memory limits, display size and density, SDK
 * level, connectivity, cameras and intent handlers. Most of them read through
 * AppContext.getContext(), so AppContext.setApplication must run first. Density and email
 * availability are computed once and cached in static fields for the life of the process, while
 * screen size is read fresh on each call.
 */
package com.selverel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.selverel.geometry.MathUtils;

import java.util.List;

public final class DeviceInfo {

	/**
	 * Uses integer division, and puts no space before the unit. For example, 500 gives 500bytes
	 * and 2,000,000 gives 1,953KB. 5,000,000 gives 4882 KB, then 4767 thousandths of a MB, shown
	 * as 4.767MB. In MB mode the first comma goes seven characters from the end, past the decimal
	 * part, so 2,000,000,000 becomes 1,907.348MB.
	 */
	public static String formatBytes(long numBytes) 
	{
		String unit = "bytes";
		if (numBytes >= 1024)
		{
			unit = "KB";
			numBytes /= 1024;
			if (numBytes >= 1024)
			{
				unit = "MB";
				// value in thousandths of a MB
				numBytes = 1000 * numBytes / 1024;
			}
		}
		StringBuilder builder = new StringBuilder(Long.toString(numBytes));
		int index = builder.length() - 3;
		if (unit.equals("MB"))
		{
			builder.insert(index, ".");
			index = builder.length() - 7;
		}
		for (; index > 0; index -= 3)
		{
			builder.insert(index, ',');
		}
		return builder.append(unit).toString();
	}
	
	
	public static int getMemoryClassMb()
	{
		if(AppContext.isInitialized())
			return 128;
		
		// The memory class is the per-app heap size, in megabytes, that the system reports.
		return ((ActivityManager)AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	public static int getMaxMemoryMb()
	{
		// maxMemory is in bytes; for example, 268,435,456 gives 256.
		return (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
	}

	private static DisplayMetrics getDisplayMetrics(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		display.getMetrics(metrics);
		
		return metrics;
	}
	
	private static double computeAverageDpi(DisplayMetrics metrics) {
		double x_dpi = metrics.xdpi;
		double y_dpi = metrics.ydpi;

		double average = (x_dpi + y_dpi) / 2;			

		return average;
	}

	private static double cachedDpi = -1;
	private static double cachedDpiPerCm = -1;
	
	public static double getDpi(Context context)
	{
		if (cachedDpi < 0)
		{
			DisplayMetrics metrics = getDisplayMetrics(context);
			DisplayMetrics defaultMetrics = getDisplayMetrics(AppContext.getContext());
			
			// The application's default display decides whether xdpi/ydpi agree closely enough
			// with densityDpi to be used.
			if (MathUtils.coefficientOfVariation(computeAverageDpi(defaultMetrics), defaultMetrics.densityDpi) <= 0.15)
			{
				cachedDpi = computeAverageDpi(metrics);
			}
			else
			{
				// x/y dpi disagree with the reported density, fall back to the density
				cachedDpi = metrics.densityDpi;
			}
			// There are 2.54 cm in an inch, so 320 dpi gives about 126 pixels per cm.
			cachedDpiPerCm = cachedDpi / 2.54;
		}
		// The first result is cached, so contexts passed on later calls have no effect.
		return cachedDpi;
	}
	
	public static double getDefaultDpi()
	{
		return getDpi(AppContext.getContext());
	}

	public static double getDpiPerCm()
	{
		if (cachedDpiPerCm > 0) return cachedDpiPerCm;
		Context context=AppContext.getContext();
		
		if (cachedDpiPerCm > 0) return cachedDpiPerCm;
		// Fills both caches, including cachedDpiPerCm, as a side effect.
		getDpi(context);
		
		return cachedDpiPerCm;
	}

	private static int cachedCount = -1;
	private static int cachedIndex = -1;
	
	public static int dpToPixels(int dp)
	{
		DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
		// densityDpi/DENSITY_DEFAULT (160) is the dp scale; for example, 30dp at 480 dpi gives
		// 90 px, rounded to the nearest pixel.
		return Math.round(metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp);
	}

	public static int getScreenWidth()
	{
		Context context = AppContext.getContext();
		
		DisplayMetrics metrics = getDisplayMetrics(context);
		
		return metrics.widthPixels;
	}
	
	public static int getScreenHeight()
	{
		Context context = AppContext.getContext();
		
		DisplayMetrics metrics = getDisplayMetrics(context);
	
		return metrics.heightPixels;
	}
	
	public static int getScreenMinDimension()
	{
		Context context = AppContext.getContext();
		
		DisplayMetrics metrics = getDisplayMetrics(context);
		
		return (metrics.widthPixels<metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;   
	}

	public static int getScreenMaxDimension()
	{
		Context context = AppContext.getContext();
		
		DisplayMetrics metrics = getDisplayMetrics(context);
		
		return (metrics.widthPixels>metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;   
	}
	
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isSdkAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}

	public static boolean isNetworkConnected()
	{		
		ConnectivityManager cm =
		        (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each step is null-checked, so no service or no active network returns false.
		return  (cm!=null) &&
				(cm.getActiveNetworkInfo() != null) &&
				(cm.getActiveNetworkInfo().isConnected());
	}

	
	public static boolean hasCamera()
	{
		boolean hasCamera=false;   
	    // From Gingerbread the front camera feature counts, from Froyo any camera counts; below
	    // Froyo the result is always false.
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
	    	hasCamera=AppContext.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	    }
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
	    	hasCamera = hasCamera || AppContext.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	    }
	    
	    return hasCamera;
	}

	public static int getCameraCount()
	{
		// Below Gingerbread the count can only be inferred from the feature flags, so it is 1 or
		// 0.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) 
			return Camera.getNumberOfCameras();
	    else if (hasCamera())
	    	return 1;
	    else
	    	return 0;
	}
	
	/**
	 * -1 means not yet checked, 1 means available, 0 means not available; the first answer is kept
	 * even if apps change later.
	 */
	private static int emailAvailability=-1;
	public static boolean canSendEmail()
	{
		if (emailAvailability==1) return true;
		if (emailAvailability==0) return false;
	
		Context context=AppContext.getContext();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				
		intent.setType("plain/text");
		
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "dummy subject");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@mail.example"});
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "random text");

		// Counts the installed activities that accept a plain-text ACTION_SEND with email extras.
		List<ResolveInfo> activitiesThatHandleIntent = context.getPackageManager().queryIntentActivities(intent, 0);
		int count=activitiesThatHandleIntent.size();
		   
		if (count>0){
			emailAvailability=1;
			return true;
		}
		else{
			emailAvailability=0;
		}
		return false;
	}

	public static int countIntentHandlers(Intent intent)
	{
		List<ResolveInfo> activitiesThatHandleIntent = AppContext.getContext().getPackageManager().queryIntentActivities(intent, 0);
		return activitiesThatHandleIntent.size();
	}
	
}
