/*
 * Orders File objects by last-modified time, oldest first, for FileCache's expiry pass.
 */
package com.selverel.libs.file;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator {
	final FileCache fileCache;

	@Override
	public final int compare(Object objA, Object objB) {
		File fileA = (File)objA;
		File fileB = (File)objB;
		long lastModifiedA = fileA.lastModified();
		long lastModifiedB = fileB.lastModified();
		// The method returns -1, 0 or 1 by comparing the longs instead of subtracting them, so
		// large time gaps cannot overflow an int.
		return lastModifiedA <= lastModifiedB ? (lastModifiedA >= lastModifiedB ? 0 : -1) : 1;
	}

	LastModifiedComparator(FileCache fileCache) {
		super();
		this.fileCache = fileCache;
	}
}
