/*
 * Caps the picker's path cache by total characters: each entry weighs its key length plus its
 * value length, within 1024*1024.
 */
package com.selverel.utils;

import android.support.v4.util.LruCache;

final class PathLruCache extends LruCache {

	final ImagePicker.PathCache owner;

	PathLruCache(ImagePicker.PathCache owner) {
		super(1024 * 1024);
		this.owner = owner;
	}

	@Override
	protected final int sizeOf(Object key, Object value) {
		String path = (String) key;
		String result = (String) value;
		return path.length() + result.length();
	}

}
