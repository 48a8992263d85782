/*
 * Accepts file names whose last path segment starts with the prefix and ends with the suffix, so
 * "x/photo3.jpg" matches "photo" and ".jpg".
 */
package com.selverel.libs.photosave;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixSuffixFilter implements FilenameFilter {

    final String suffix;
    final String prefix;

    PrefixSuffixFilter(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        //extract substring after last "\\" or "/"
        int last = Math.max(filename.lastIndexOf('\\'), filename.lastIndexOf('/'));
        String bareName = filename.substring(last + 1);
        return bareName.startsWith(prefix) && bareName.endsWith(suffix);
    }

}
