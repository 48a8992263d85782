package com.selverel.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selverel.libs.util.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    /**
     * Prefers the DATA column from the content resolver and falls back to the Uri's own path when
     * that yields null; uri must be non-null because getPath is called on it first.
     */
    public static String getPathFromUri(Uri uri) {
        String path = uri.getPath();
        String dataPath = resolveDataPath(uri);
        if (dataPath != null) {
            path = dataPath;
        }
        return path;
    }

    private static String resolveDataPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String filePathColumn[] = { MediaStore.MediaColumns.DATA };

        // Get the cursor
        Cursor cursor;
        try {
            // A provider lacking the DATA column throws IllegalArgumentException; that case is
            // treated as having no cursor, which makes the result null.
            cursor = AppContext.getContext()
                    .getContentResolver()
                    .query(uri, filePathColumn,
                            null, null, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("Column ");
            sb.append(filePathColumn[0]);
            sb.append(" cannot be found in ");
            sb.append(uri.toString());
            cursor = null;
        }

        String imgDecodableString = null;
        try {
            if (cursor != null) {
                // An empty cursor or a null value in the first row both produce null, so
                // getPathFromUri falls back to the raw path.
                if (cursor.getCount() != 0) {
                    int columnIndex = cursor.getColumnIndexOrThrow(
                            MediaStore.MediaColumns.DATA);
                    // Move to first row
                    cursor.moveToFirst();
                    if (cursor.getCount() != 0) {
                        if (cursor.getColumnCount() > columnIndex) {
                            imgDecodableString = cursor.getString(columnIndex);
                        }
                    }
                }
            }
        } finally {
            // Make sure the Android cursor is closed now that we are done with it.
            org.apache.commons.io.IOUtils.closeQuietly(new CursorCloser(cursor));
        }
        return imgDecodableString;
    }

    /**
     * @return a File object corresponding to the given path for app files.
     */
    public static File getFileInAppDir(String fileName) {
        return new File(getAppFilesDir(), fileName);
    }

    /**
     * Returns the application files dir.
     *
     * @return a File object corresponding to the application files dir,
     * should not be null.
     */
    public static File getAppFilesDir() {
        // The external files dir is used only with write-storage permission; without it, or if
        // external storage is unavailable, the internal files dir is used, and a null there
        // throws.
        File file = AppContext.getContext().getExternalFilesDir(null);
        if (!AppContext.hasWriteStoragePermission()) {
            file = null;
        }
        if (file == null) {
            file = AppContext.getContext().getFilesDir();
        }

        if( null == file) {
            throw new RuntimeException("Cannot find a valid directory assigned to this app.");
        }

        return file;
    }

    /**
     * @return the next free index for files in the given directory whose
     * names start with the given file name prefix
     */
    public static int nextFileIndex(File dir, String fileNamePrefix) {
        if(dir == null) { throw new NullPointerException("Directory is null"); }
        if(!dir.isDirectory()) { throw new IllegalArgumentException("File dir is not a directory"); }

        if(TextUtils.isEmpty(fileNamePrefix)) {
            fileNamePrefix = "NewFile";
        }
        // Starts at 1 and moves past every index found, so an empty directory gives 1, and files
        // Photo_3.jpg and Photo_7.png give 8 for prefix Photo.
        int idx = 1;
        File[] listFiles = dir.listFiles();
        if(listFiles != null) {
            for (File file : listFiles) {
                // check if there is an integer number as part of the file name
                String filenameNoExt = stripExtensions(file.getName());
                int lastIdx = filenameNoExt.lastIndexOf("_");
                // Only names whose text before the last underscore equals the prefix count, so
                // Photo_x_2 is ignored for prefix Photo.
                if (lastIdx > 0 && filenameNoExt.substring(0, lastIdx).equals(fileNamePrefix)) {
                    // Non-digit runs become spaces and the last token is parsed: Photo_12 becomes
                    // " 12", splitting into an empty token and 12. A name with no digits yields no
                    // tokens and is skipped, and the last digit run anywhere is taken, so with
                    // prefix Cam2 a file Cam2_abc counts as index 2.
                    String[] nums = filenameNoExt.replaceAll("[^0-9]+"," ").split(" ");
                    if(nums != null && nums.length != 0) {
                        // get the last instance of the Integer
                        try {
                            int numIdx = Integer.parseInt(nums[nums.length - 1]);
                            if (numIdx >= idx) {
                                idx = numIdx + 1;
                            }
                        } catch (NumberFormatException e) {
                            // number does not fit an int, so it cannot collide with the index
                        }
                    }
                }
            }
        }

        return idx;
    }

    /**
     * @return a unique file name given a directory and a file name prefix
     * File will not be created
     */
    public static String createUniqueFileName(File dir, String fileNamePrefix) {
        // The name has no extension, and the check only looks for a file with exactly that name;
        // nothing is created, so two calls made before creating a file return the same name.
        String fileName = fileNamePrefix + "_" + nextFileIndex(dir, fileNamePrefix);
        Preconditions.checkArgument(!new File(dir, fileName).exists(), "File should not exist just yet");
        return fileName;
    }

    /**
     * Removes every dotted suffix after the last slash, e.g. a/b.tar.gz becomes a/b and .hidden
     * becomes empty; a dot that appears before the last slash ends the loop.
     */
    private static String stripExtensions(String filename) {
        int idxDot, idxOffset;

        while(true) {
            idxDot = filename.lastIndexOf(".");
            idxOffset = filename.lastIndexOf("/");
            if((idxDot == -1) ? false : (idxOffset >= 0 && idxOffset > idxDot) ? false : true) {
                idxDot = filename.lastIndexOf(".");
                idxOffset = filename.lastIndexOf("/");
                if(idxDot != -1 && (idxOffset < 0 || idxOffset <= idxDot)) {
                    filename = filename.substring(0, idxDot);
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        return filename;
    }

    /** @return the extension of the file */
    public static String getFileExtension(String filepath) {
        //ignore . at the start of the file path / name
        int idxExtensionOffset = filepath.lastIndexOf("/") + 1;
        if(idxExtensionOffset < 0) {
            idxExtensionOffset = 0;
        }
        // Skips leading dots of the name, so .bashrc has no extension.
        while(idxExtensionOffset < filepath.length()
                && filepath.substring(idxExtensionOffset, idxExtensionOffset + 1).equals(".")) {
            idxExtensionOffset++;
        }

        // The extension is everything after the first remaining dot, so archive.tar.gz gives
        // tar.gz, while a trailing dot, as in name., gives null.
        int idxExtension = filepath.indexOf(".", idxExtensionOffset);
        if(idxExtension < 0) {
            return null;
        } else if(idxExtension >= filepath.length() - 1) {
            return null;
        }

        return filepath.substring(idxExtension + 1);
    }

    /** @return a file in app's cache or internal dir */
    public static File getAppCacheDir() {
        Context context = AppContext.getContext();
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) { // opportunistically used internal cache if external one is not available
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    /**
     * Returns true only when list() returns at least one entry, so an empty or null path, an empty
     * listing or an IOException all give false.
     */
    public static boolean assetDirExists(String assetPath) {
        if (assetPath == null || assetPath.length() == 0) {
            return false;
        } else if (assetPath.startsWith("asset://")) {
            assetPath = assetPath.substring(8);
        }
        String[] flist = null;
        try {
            flist = AppContext.getAssets().list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (flist == null || flist.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static String stripUriScheme(String uri) {
        int separatorIdx = uri.indexOf("://");
        return (separatorIdx >= 0) ? uri.substring(separatorIdx + 3) : uri;
    }

    public static boolean assetFileExists(String assetPath) {
        String strippedAssetPath = stripUriScheme(assetPath);
        strippedAssetPath = stripUriScheme(strippedAssetPath);
        boolean success = false;
        AssetManager assetManager = AppContext.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(strippedAssetPath);
            // Success depends on open not throwing; the stream is opened only to test for
            // existence and is closed in finally.
            if (is != null) {
                success = true;
            }
        } catch (IOException e) {
            // asset cannot be opened, treat it as missing
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(is);
        }
        return success;
    }

    public static boolean copyAssetToFile(String assetPath, File outputFile) {
        boolean success = false;
        // An empty path returns false before outputFile is touched; a null path throws here.
        if (assetPath.length() == 0) {
            return success;
        }
        if (assetPath.startsWith("asset://")) {
            assetPath = assetPath.substring(8);
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // An existing non-file at outputFile is turned into an IOException so it goes through
            // the same failure path as a missing asset.
            if (outputFile.exists() && !outputFile.isFile()) {
                throw new IOException(outputFile.getPath() + " must be a file.");
            }
            is = AppContext.getAssets().open(assetPath);
            fos = new FileOutputStream(outputFile);
            org.apache.commons.io.IOUtils.copy(is, fos);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(is);
            org.apache.commons.io.IOUtils.closeQuietly(fos);
        }

        // Any failure deletes outputFile, so a partial copy does not remain as a truncated file.
        if (!success) {
            outputFile.delete();
        }

        return success;
    }

}
