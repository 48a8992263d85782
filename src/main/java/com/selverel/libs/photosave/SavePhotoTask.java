/*
 * Writes a bitmap as a JPEG at quality 95 under the external storage Pictures/folderName
 * directory, then broadcasts a media scan request for it. Callers set the public fields before
 * executing. onPostExecute checks savedFile, which is non-null after a successful write, before
 * showing a toast and calling the listener. A fileName ending in ".jpg" is used as-is; otherwise
 * the next free numbered name is chosen.
 */
package com.selverel.libs.photosave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.selverel.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Simple task that saves a bitmap to a file and notifies the media scanner, and
 * handles errors. Automatically avoids filename collisions.
 */
public class SavePhotoTask extends AsyncTask<Object, Object, Object> {
    static final String TAG = SavePhotoTask.class.getSimpleName();
    public Context context;
    public String folderName;
    /**
     * Base name without extension for numbered files, or a full name when it ends in ".jpg".
     */
    public String fileName = "photo";
    public Bitmap bitmap;
    public File savedFile;
    public ImageSavedListener listener;

    public interface ImageSavedListener {
        public void onImageSaved(File file);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return saveBitmap();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (savedFile == null) {
            return;
        }
        // Drops ".jpg" from the shown name, so photo4.jpg is reported as photo4.
        String message = context
                .getString(R.string.saved_to_disk, savedFile.getName().replace(".jpg", ""), folderName);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        if (null != listener) {
            listener.onImageSaved(savedFile);
        }
    }

    /**
     * The returned 0 carries no meaning; success is signalled through savedFile. A null bitmap
     * writes nothing.
     */
    private Integer saveBitmap() {
        try {
            if (bitmap != null) {
                File sdcard = Environment.getExternalStorageDirectory();
                File dest_path = new File(sdcard.getPath() + "/Pictures/" + folderName + "/");
                // If the directory cannot be made, opening the stream below throws and the catch
                // clears savedFile.
                if (!dest_path.exists() || !dest_path.isDirectory()) {
                    dest_path.mkdirs();
                }
                File file;
                if (fileName.endsWith(".jpg")) {
                    file = new File(dest_path, fileName);
                }
                else {
                    file = nextAvailableFile(dest_path, fileName, ".jpg");
                }

                // Recorded before writing, and cleared again if the write throws.
                savedFile = file;

                FileOutputStream fos = new FileOutputStream(file);
                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.close();
                // A false from compress is turned into an IOException so the same catch clears
                // savedFile.
                if (!written) {
                    throw new IOException("Bitmap could not be written to " + file);
                }

                // Notify scanner
                new MediaScanNotifier(context, file);
            }

        }
        catch (IOException e) {
            savedFile = null;
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Example: with photo.jpg, photo3.jpg and photo7.jpg present and baseName "photo", the bare
     * photo.jpg leaves an empty string and is skipped, the highest index is 7, and photo8.jpg is
     * returned; with no matches it returns photo1.jpg.
     */
    private static File nextAvailableFile(File dir, String baseName, String postFix) {

        File[] matchingFiles = dir.listFiles(new PrefixSuffixFilter(baseName, postFix));

        int maxIndexFound = 0;

        // listFiles returns null when dir cannot be listed, which leaves the index at 1.
        if (matchingFiles != null) {
            for (File matchingFile : matchingFiles) {
                String index = matchingFile.getName().replaceAll("/", "");
                index = index.replace(baseName, "");
                index = index.replace(postFix, "");
                try {
                    int currentIndex = Integer.parseInt(index);
                    maxIndexFound = Math.max(maxIndexFound, currentIndex);
                }
                catch (NumberFormatException e) {
                    //ignore files that don't conform to the naming scheme
                }
            }
        }

        int newIndex = maxIndexFound + 1;

        return new File(dir.getAbsolutePath() + '/' + baseName + Integer.toString(newIndex) + postFix);

    }

    /**
     * Does its work in the constructor: it sends an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with
     * the file's URI so the media scanner picks up the new file.
     */
    public static final class MediaScanNotifier {
        /**
         * @param context Application context
         * @param file    File that was saved
         */
        public MediaScanNotifier(Context context, File file) {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

}
