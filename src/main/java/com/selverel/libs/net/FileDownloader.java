package com.selverel.libs.net;

import android.content.Context;
import android.net.Uri;

import com.selverel.utils.AppContext;
import com.selverel.utils.FileUtils;
import com.selverel.utils.ImagePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public final class FileDownloader {

    /**
     * @return absolute path
     */
    public static String toLocalPath(String uri) {
        File localFile;
        if (!uri.startsWith("file://")) {
            File cache = FileUtils.getAppCacheDir();
            if (!cache.exists()) {
                cache.mkdirs();
            }
            localFile = new File(cache, uri);
        } else {
            localFile = new File(uri.substring("file://".length()));
        }
        return localFile.getAbsolutePath();
    }

    /**
     * @return local path, null if could not complete download
     */
    private static String tryDownload(String name, Uri uri) {
        int i = 0;
        int MAX_RETRY = 3;
        Uri galUri = uri;
        // Allows at most MAX_RETRY + 1, that is 4, attempts; an attempt that finds the thread
        // interrupted produces no path, and the loop moves on to the next one.
        for (i = 0; i < MAX_RETRY + 1; i++) {
            try {
                Context context = AppContext.getContext();
                String localPath = null;
                if (Thread.currentThread().isInterrupted()) {
                    localPath = null;
                } else {
                    // get local file from uri name
                    File localFile;
                    if (!name.startsWith("file://")) {
                        File cache = FileUtils.getAppCacheDir();
                        if (!cache.exists()) {
                            cache.mkdirs();
                        }
                        localFile = new File(cache, name);
                    } else {
                        localFile = new File(name.substring("file://".length()));
                    }

                    // get input stream, network or local
                    InputStream input;
                    if (!galUri.toString().startsWith("http://")
                            && !galUri.toString().startsWith("https://")) {
                        input = context.getContentResolver()
                                .openInputStream(galUri);
                    } else {
                        input = new URL(galUri.toString()).openStream();
                    }

                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(localFile);

                        // copy to disk
                        IOUtils.copy(input, output);

                        // Closing explicitly lets a failing close raise an IOException that starts
                        // another attempt; the finally block then quietly closes whatever a failed
                        // path left open, including the input when the output file cannot be
                        // created.
                        output.close();
                        input.close();
                    } finally {
                        IOUtils.closeQuietly(output);
                        IOUtils.closeQuietly(input);
                    }

                    localPath = localFile.getAbsolutePath();
                }
                if (localPath != null)
                    return localPath;
            } catch (FileNotFoundException ex) {
                // i + 1 is the attempt number, so this holds only on the fourth attempt, which
                // prints the trace and gives up; earlier not-found errors, including one from
                // creating the output file, swap the gallery authority and try again, and stop if
                // no alternative URI exists.
                if (MAX_RETRY + 1 == i + 1) {
                    ex.printStackTrace();
                    break;
                }
                galUri = ImagePicker.swapGalleryAuthority(galUri);
                if (galUri == null) {
                    break;
                }
            } catch (MalformedURLException ex) {
                // A malformed URL ends all attempts at once rather than being retried.
                throw new RuntimeException("Malformed " + galUri.toString(), ex);
            } catch (IOException ex) {
                // try again
            }
        }
        return null;
    }

    /**
     * @param name
     *            appropriate file name
     * @return local path to downloaded image
     */
    public static String download(String name, String uri) {
        return tryDownload(name, Uri.parse(uri));
    }

    /**
     * @param uri
     *            file name in the cache dir
     * @return absolute local path, or null on failure
     */
    public static String downloadWithRetries(String uri, Uri galUri, int retry) {
        // retry is the number of extra attempts allowed after IOExceptions, and a negative value
        // throws. When the thread is interrupted, the method returns null without reading
        // anything.
        String localPath = null;
        while (true) {
            File cache = FileUtils.getAppCacheDir();
            Context context = AppContext.getContext();
            if (Thread.currentThread().isInterrupted()) {
                localPath = null;
            } else {
                // get local file from uri name
                if (!cache.exists()) {
                    cache.mkdirs();
                }
                File localFile = new File(cache, uri);

                if (retry < 0) {
                    throw new IndexOutOfBoundsException("retry is negative? " + retry);
                }

                try {
                    // get input stream, network or local
                    InputStream input;
                    // Only URIs with these two gallery provider prefixes use the ContentResolver;
                    // every other URI is opened through java.net.URL, which throws
                    // MalformedURLException for a protocol it has no handler for.
                    if (!(galUri.toString()
                            .startsWith("content://com.google.android.gallery3d"))
                            && (!galUri
                                    .toString()
                                    .startsWith("content://com.android.gallery3d.provider"))) {
                        input = new URL(galUri.toString()).openStream();
                    } else {
                        input = context.getContentResolver().openInputStream(
                                galUri);
                    }

                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(localFile);

                        // copy to disk
                        IOUtils.copy(input, output);

                        output.close();
                        input.close();
                    } finally {
                        IOUtils.closeQuietly(output);
                        IOUtils.closeQuietly(input);
                    }
                    localPath = localFile.getAbsolutePath();
                } catch (FileNotFoundException ex) {
                    // Not found with no retries left throws. Otherwise the authority is swapped: a
                    // new URI gets exactly one more attempt because retry drops to 0, while a null
                    // result halves retry, e.g. 5 becomes 2.
                    if (retry == 0) {
                        throw new RuntimeException("file not found "
                                + galUri.toString(), ex);
                    } else {
                        galUri = ImagePicker.swapGalleryAuthority(galUri);
                        if (galUri != null) {
                            retry = 0;
                            continue;
                        } else {
                            retry = retry / 2;
                            continue;
                        }
                    }
                } catch (MalformedURLException ex) {
                    throw new RuntimeException("Malformed " + galUri.toString(), ex);
                } catch (IOException ex) {
                    // Each IOException uses up one retry, so retry = 2 allows three attempts; when
                    // none are left, the loop breaks and null is returned.
                    if (retry > 0) {
                        retry--;
                        continue;
                    }
                }
            }
            break;
        }
        return localPath;
    }

}
