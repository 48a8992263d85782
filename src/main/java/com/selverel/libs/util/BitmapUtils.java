package com.selverel.libs.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.selverel.libs.photosave.SavePhotoTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creating, copying, cropping, scaling, loading and saving bitmaps.
 * <p>
 * Loading takes an "asset://" or "file://" URI or a plain path (read through {@link DataSource})
 * and a size: -1 loads at full size, another negative value -n loads at sample size n, and a
 * positive value limits the longer side to that many pixels. A null config leaves the decoder's
 * default. Masks are ALPHA_8 bitmaps; they are saved as PNGs whose alpha channel holds the mask.
 */
public final class BitmapUtils {

    /**
     * The longer side of photos as the app loads and keeps them.
     */
    static final int MAX_DIMENSION = 1024;

    public static int getMaxDimension() {
        return MAX_DIMENSION;
    }

    /**
     * The side of a square bitmap of the given config that fills the given share of the heap.
     */
    public static int sizeForScale(double memoryFraction, Bitmap.Config config) {
        int bytesPerPixel = config == Bitmap.Config.ALPHA_8 ? 1 : config == Bitmap.Config.RGB_565 ? 2 : 4;
        double pixels = Runtime.getRuntime().maxMemory() * memoryFraction / bytesPerPixel;
        return (int) Math.sqrt(pixels);
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * An empty mask the size of the given bitmap.
     */
    public static Bitmap createOutputBitmap(Bitmap input) {
        return Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ALPHA_8);
    }

    /**
     * A mutable copy.
     */
    public static Bitmap copyBitmap(Bitmap source) {
        return source.copy(source.getConfig(), true);
    }

    public static Bitmap copyBitmap(Bitmap source, Bitmap.Config config) {
        return source.copy(config, true);
    }

    public static Bitmap cropBitmap(Rect rect, Bitmap source) {
        return cropBitmap(rect, source, source.getConfig());
    }

    /**
     * The part of the source under rect; any part of rect outside the source stays transparent.
     */
    public static Bitmap cropBitmap(Rect rect, Bitmap source, Bitmap.Config config) {
        Bitmap result = Bitmap.createBitmap(rect.width(), rect.height(), config);
        new Canvas(result).drawBitmap(source, -rect.left, -rect.top, null);
        return result;
    }

    /**
     * Scales the whole source to width x height, filtered when filter is set; a null config keeps
     * the source's.
     */
    public static Bitmap resize(Bitmap source, int width, int height, Bitmap.Config config, boolean filter) {
        Bitmap result = Bitmap.createBitmap(width, height, config != null ? config : source.getConfig());
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        new Canvas(result).drawBitmap(source, null, new Rect(0, 0, width, height), paint);
        return result;
    }

    /**
     * The image as it is shown for cropping: with its longer side at most getMaxDimension(), as
     * a newly picked photo is loaded.
     */
    public static Bitmap scaleForCrop(Bitmap image) {
        return limitSize(image, getMaxDimension());
    }

    private static Bitmap limitSize(Bitmap bitmap, int limit) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= limit) {
            return bitmap;
        }
        double factor = (double) limit / longer;
        int width = Math.max(1, (int) Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, (int) Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Only the bounds (outWidth, outHeight) of the image; they stay 0 when it cannot be read.
     */
    public static BitmapFactory.Options getBitmapOptions(String uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = DataSource.create(uri).openStream();
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * Loads the image at uri (see the class comment for size); null when it cannot be decoded.
     */
    public static Bitmap decodeBitmap(String uri, Bitmap.Config config, boolean mutable, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size > 0) {
            options.inJustDecodeBounds = true;
            InputStream in = DataSource.create(uri).openStream();
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inJustDecodeBounds = false;
            int longer = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longer / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
        } else if (size < -1) {
            options.inSampleSize = -size;
        }
        options.inPreferredConfig = config;
        options.inMutable = mutable;
        Bitmap bitmap;
        InputStream in = DataSource.create(uri).openStream();
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap != null && size > 0) {
            Bitmap limited = limitSize(bitmap, size);
            if (limited != bitmap) {
                bitmap.recycle();
            }
            bitmap = limited;
        }
        return bitmap;
    }

    public static Bitmap loadBitmap(File file, Bitmap.Config config, int size) throws IOException {
        return decodeBitmap(file.getPath(), config, false, size);
    }

    /**
     * At full size and mutable (the face-detector demo draws on it); null when the image cannot be read.
     */
    public static Bitmap loadBitmap(String uri, Bitmap.Config config) {
        try {
            return decodeBitmap(uri, config, true, -1);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadBitmap(String uri) {
        return loadBitmap(uri, null);
    }

    public static Bitmap loadBitmap(File file) {
        return loadBitmap(file.getPath(), null);
    }

    /**
     * Reads a mask written by saveMask as an ALPHA_8 bitmap.
     */
    public static Bitmap loadMask(File file) throws IOException {
        Bitmap image = decodeBitmap(file.getPath(), Bitmap.Config.ARGB_8888, false, -1);
        if (image == null) {
            throw new IOException("could not decode mask " + file);
        }
        Bitmap mask = image.extractAlpha();
        image.recycle();
        return mask;
    }

    /**
     * Writes the bitmap as a PNG; false when writing failed.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes an ALPHA_8 mask as a PNG whose alpha channel holds the mask.
     */
    public static boolean saveMask(Bitmap mask, File file) {
        Bitmap image = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(image).drawBitmap(mask, 0, 0, null);
        boolean saved = saveBitmap(image, file);
        image.recycle();
        return saved;
    }

    /**
     * Saves the photo to the device's pictures, in a folder named after the app, as
     * caption1.jpg, caption2.jpg and so on; the listener hears of the file.
     */
    public static void savePhoto(Activity activity, Bitmap bitmap, String caption,
            SavePhotoTask.ImageSavedListener listener, String appName) {
        SavePhotoTask task = new SavePhotoTask();
        task.context = activity;
        task.bitmap = bitmap;
        task.fileName = caption;
        task.folderName = appName;
        task.listener = listener;
        task.execute();
    }
}
