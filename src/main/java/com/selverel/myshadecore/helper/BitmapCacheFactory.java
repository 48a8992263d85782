package com.selverel.myshadecore.helper;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * <p> Provider for thread-safe bitmap caches.  You should just make a new cache
 * for each object that needs to keep a bunch of bitmaps in memory.
 */
public final class BitmapCacheFactory {
	/**
	 * <P> Return an image cache to get images through. Cache size is
	 * 1/8th of the maximum heap size.
	 * @return A LRU bitmap cache of the appropriate size.
	 */
	public static LruCache<String, Bitmap> create() {
	    // maxMemory in KB; a 256 MB heap gives 262144 KB and a 32768 KB cache. The unit must match
	    // BitmapCache.sizeOf.
	    int memClass = (int)(Runtime.getRuntime().maxMemory() / 1024);

	    // Use 1/8th of the available memory for this memory cache.
	    final int cacheSize = memClass / 8;
	    return new BitmapCache(cacheSize);
	}
}
