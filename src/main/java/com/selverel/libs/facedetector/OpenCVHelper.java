package com.selverel.libs.facedetector;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.selverel.utils.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("unused")
public class OpenCVHelper {
	static final String TAG = OpenCVHelper.class.getSimpleName() ;

	/**
	 * Empty by design.
	 */
	void proguardKeepClass() {
	}

	/**
	 * Export an asset (e.g. "assets/my_drawable.jpg") to a location we can access from outside the AndroidAssetManager (e.g. OpenCV)
	 * @param assetName asset path, optionally prefixed with "asset://"
	 * @return path to an exported file of the asset
	 */
	public static String exportAsset(final String assetName) {
		String filename = assetName ;
		if( filename.startsWith("asset://") ) {
			filename = filename.substring(8);
		}
		File appFilesDir = AppContext.getContext().getDir("asset_export", Context.MODE_PRIVATE);
		// Exported files are keyed by the full asset path, so assets with the same name in
		// different folders get separate exported files.
		File file = new File(appFilesDir, filename);
		if( !file.exists() || !file.isFile() ) {	// only want to rebuild the file if it has been deleted
			InputStream inStream = null ;
			FileOutputStream outStream = null ;
			try {
				inStream = AppContext.getAssets().open(filename, AssetManager.ACCESS_UNKNOWN);
				file.getParentFile().mkdirs();
				outStream = new FileOutputStream(file);
				IOUtils.copy(inStream, outStream);
				// Closing explicitly lets a failed write raise IOException before the path is
				// returned. The finally block then closes again quietly.
				inStream.close();
				outStream.close();
				return file.getAbsolutePath();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				IOUtils.closeQuietly(inStream);
				IOUtils.closeQuietly(outStream);
			}
			file.delete();	//so we recreate it next time!
			Log.e( TAG, "Failed to export asset "+file.getAbsolutePath() );
			return null;	// fail!
		}
		// An existing file is reused as-is without comparing it to the asset.
		return file.getAbsolutePath();
	}

}
