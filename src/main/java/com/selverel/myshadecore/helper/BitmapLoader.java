/*
 * Decodes bitmaps from paths built for the current region. When the first decode throws
 * IOException, each method retries once with the region's folder name swapped for the OTHER
 * region's folder. If both attempts fail, the method throws a RuntimeException that wraps the
 * first exception.
 */
package com.selverel.myshadecore.helper;

import android.graphics.Bitmap;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.myshadecore.async.LocaleManager;

import java.io.IOException;

public final class BitmapLoader {
	public static Bitmap loadLocaleBitmap(String path) {
		Bitmap result = null;

		String localizedPath = path;
		// String.replace swaps every occurrence of the folder name, not only the directory
		// segment. When the current region is OTHER, the retry reads the same path again.
		String otherPath = path.replace(LocaleManager.region.localeFolder, LocaleManager.Region.OTHER.localeFolder);
		
		try {
			result = BitmapUtils.decodeBitmap(localizedPath, null, false, -1);
		} catch (IOException ex) {
			try {
				// Fall back to the OTHER locale folder
				result = BitmapUtils.decodeBitmap(otherPath, null, false, -1);
			} catch (IOException ex2) {
				// The message is the fallback path and the cause is the first failure; the second
				// exception is not kept.
				throw new RuntimeException(otherPath,  ex);
			}
		}
		
		return result;
	}
	
	public static Bitmap loadBitmapWithSuffix(String path, String fileNameSuffix) {
		Bitmap result = null;

		String localizedPath = path;
		String otherPath = path.replace(LocaleManager.region.localeFolder, LocaleManager.Region.OTHER.localeFolder);
		
		try {
			// The suffix is appended after the folder swap, so it never takes part in the
			// replacement.
			result = BitmapUtils.decodeBitmap(localizedPath + fileNameSuffix, null, false, -1);
		} catch (IOException ex) {
			try {
				// Fall back to the OTHER locale folder
				result = BitmapUtils.decodeBitmap(otherPath + fileNameSuffix, null, false, -1);
			} catch (IOException ex2) {
				ex2.printStackTrace();
				throw new RuntimeException("Could not load " + localizedPath + fileNameSuffix, ex);
			}
		}
		
		return result;
	}

    public static Bitmap loadAdBitmap(String path) {
        Bitmap result = null;

        // Ad image names drop "shade" after "AD_"; fall back to the OTHER locale folder.
        String localizedPath = path;

        // Example: ".../AD_shade12.png" becomes ".../AD_12.png" before either decode is tried.
        localizedPath = localizedPath.replace("AD_shade", "AD_");
        // The folder name is matched with its trailing slash, so only occurrences followed by "/"
        // are swapped.
        String otherPath = localizedPath.replace(LocaleManager.region.localeFolder + "/", LocaleManager.Region.OTHER.localeFolder + "/");

        try {
            result = BitmapUtils.decodeBitmap(localizedPath, null, false, -1);
        } catch (IOException ex) {
            try {
                // Fall back to the OTHER locale folder
                result = BitmapUtils.decodeBitmap(otherPath, null, false, -1);
            } catch (IOException ex2) {
                ex2.printStackTrace();
                throw new RuntimeException("Could not load " + localizedPath, ex);
            }

        }

        return result;
    }
}
