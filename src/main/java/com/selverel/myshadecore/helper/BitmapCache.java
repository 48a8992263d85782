package com.selverel.myshadecore.helper;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * <P> Simple wrapper for the usual bitmap cache to make a class.
 */
final class BitmapCache extends LruCache<String, Bitmap> {
	/**
	 * <P> Create a new bitmap cache with the given maximum size in kilobytes.
	 */
	BitmapCache(int size) {
		super(size); 
	}

    @Override
    protected final int sizeOf(String key, Bitmap value) {
        // Counted in KB to match the cache limit; a 100x100 ARGB_8888 bitmap is 40000 bytes, so
        // 39.
        return value.getByteCount() / 1024;
    }
}
