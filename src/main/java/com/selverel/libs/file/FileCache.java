/*
 * Keeps a named subdirectory under the app cache directory and removes files older than one day.
 * The constructor creates the directory. deleteExpired lists every file recursively, sorts them
 * oldest first with LastModifiedComparator, and deletes those past the age limit.
 */
package com.selverel.libs.file;

import android.text.format.DateUtils;

import com.selverel.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

public final class FileCache {
	/**
	 * This initializer runs before the constructor body, which then replaces the value with a
	 * subdirectory of it.
	 */
	public File directory = FileUtils.getAppCacheDir();

	public final void deleteExpired() {
		long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
		if (maxAgeMillis < 0)
			throw new IllegalArgumentException("maxAgeMillis should not be negative: " + maxAgeMillis);
		if (maxAgeMillis == 0) {
			try {
				org.apache.commons.io.FileUtils.cleanDirectory(directory);
			}
			catch (IOException e) {
				return;
			}
			return;
		}

		Collection<File> files = org.apache.commons.io.FileUtils.listFiles(directory, null, true);
		if (files.size() == 0) return;
		File[] unsortedFiles = new File[files.size()];
		files.toArray(unsortedFiles);
		Arrays.sort(unsortedFiles, new LastModifiedComparator(this));
		if (unsortedFiles.length > 2 && unsortedFiles[0].lastModified() > unsortedFiles[1].lastModified()) {
			throw new RuntimeException("files are not properly sorted by date");
		}
		long nowMs = System.currentTimeMillis();
		for (File file : unsortedFiles) {
			long ageMillis = nowMs - file.lastModified();
			// Age is measured against one clock reading taken before the loop, so a file exactly
			// one day old is kept.
			if (ageMillis > maxAgeMillis) {
				file.delete();
			}
		}
	}

	public FileCache(String cacheDirName) {
		this.directory = new File(this.directory, cacheDirName);
		if(!this.directory.exists()) {
			this.directory.mkdirs();
		}
	}
}
