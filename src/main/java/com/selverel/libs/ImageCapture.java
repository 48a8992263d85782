/*
 * Runs a camera capture round trip. startCamera launches the system capture intent, which writes
 * to a fixed app file, and records the time. Then onActivityResult, or handleResult wrapping it,
 * checks the request code, resolves the output location, derives a rotation from the media store
 * or EXIF, and loads the bitmap. takeBitmap hands that bitmap over and clears the field. Static
 * helpers rotate bitmaps by quarter turns on a Canvas and, on OutOfMemoryError, re-decode a JPEG
 * copy at lower resolution before retrying.
 */
package com.selverel.libs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.utils.AppContext;
import com.selverel.utils.FileUtils;
import com.selverel.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCapture
{
    public int						requestCode;
    private Uri						outputUri			= null;
    Bitmap							bitmap				= null;
    private long					captureTimeMillis;
    public int						rotation;

    public ImageCapture(final Object key)
    {
        super();
        this.requestCode = RequestCodes.getCode(this);
        // The final code depends only on the key, so every capture built with the same key shares
        // one code, and it is kept across runs once RequestCodes has saved its map.
        this.requestCode = requestCodeFor(key);
    }

    /**
     * Passes ownership of the loaded bitmap to the caller; a second call returns null until
     * another result loads.
     */
    public Bitmap takeBitmap()
    {
        final Bitmap t = this.bitmap;
        this.bitmap = null;
        return t;
    }

    public int getRotation()
    {
        return this.rotation;
    }
    
    public void markCaptureTime()
    {
    	this.captureTimeMillis = System.currentTimeMillis();
    }

    /**
     * Does nothing once a URI is known, and startCamera sets one before launching. Intent data is
     * used only when no camera was started from this instance, and a URI string of three
     * characters or fewer counts as missing.
     */
    public void resolveOutputUri(final Intent intent)
    {
        if (this.outputUri == null)
        {
            if (intent != null)
            {
                this.outputUri = intent.getData();
            }

            // fall back to the default capture file
            if (this.outputUri == null || this.outputUri.toString().length() <= 3)
            {
                this.outputUri = Uri.fromFile(FileUtils.getFileInAppDir("cam.jpg"));
            }
        }
    }

    /**
     * Points EXTRA_OUTPUT at cam.jpg in the app directory and keeps that URI for the result. The
     * capture time is recorded even when the launch fails; false, with a toast, means no camera
     * activity could be started.
     */
    public boolean startCamera(final Activity activity)
    {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File file = FileUtils.getFileInAppDir("cam.jpg");
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        this.outputUri = Uri.fromFile(file);

        boolean result = true;
        try
        {
            activity.startActivityForResult(captureIntent, this.requestCode);
        }
        catch (final Exception e)
        {
            UiUtils.showToast("Camera not supported");
            result = false;
        }

        this.markCaptureTime();
        return result;
    }

    /**
     * Static, so the code can be looked up without an instance. The map key is this class's name
     * followed by the key, e.g. com.selverel.libs.ImageCapturefront for "front".
     */
    public static int requestCodeFor(final Object key)
    {
        return RequestCodes.getCode(ImageCapture.class, key);
    }

    /**
     * Any other value, including -1, ORIENTATION_NORMAL and the mirrored EXIF codes, maps to 0.
     */
    private static int orientationToDegrees(final int orientation)
    {
        // accepts EXIF orientation codes as well as plain degrees from the media store
        switch (orientation)
        {
        case ExifInterface.ORIENTATION_ROTATE_90:
        case 90:
            return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
        case 180:
            return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
        case 270:
            return 270;

        default:
            return 0;
        }
    }

    /**
     * Searches images added since one second before the capture, newest first. DATE_ADDED is in
     * seconds, hence the division by 1000 and the minus 1: a capture at 12,345,678 ms matches rows
     * from 12,344 s on. It returns the orientation in degrees of the first row whose size equals
     * the file's length, or -1 when there is no cursor, no capture time, no rows or no match.
     */
    public int queryMediaStoreOrientation(final String realPath, final Activity activity)
    {
        final File file = new File(realPath);
        final long fileSize = file.length();

        final ContentResolver cr = activity.getContentResolver();
        final Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.SIZE },
                MediaStore.Images.ImageColumns.DATE_ADDED + ">=?",
                new String[] { String.valueOf((this.captureTimeMillis / 1000) - 1) }, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
        if (cur == null || this.captureTimeMillis == 0 || cur.getCount() == 0)
        {
            if (cur != null)
            {
                cur.close();
            }
            return -1;
        }

        // the captured image is recognized by its file size
        while (cur.moveToNext())
        {
            if (cur.getLong(1) != fileSize)
            {
                continue;
            }

            final int orientation = cur.getInt(0);
            cur.close();
            return orientation;
        }

        cur.close();
        return -1;
    }

    /**
     * Rotates clockwise by a quarter-turn multiple after wrapping the angle into 0 to 359, so -90
     * becomes 270 and 450 becomes 90; other angles throw. On success the source is recycled and
     * must not be used again, and angle 0 returns the source itself.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, final Context context, int angle)
    {
        // normalize angle to be within 0 and 360
        // trouble is negative % positive is negative in Java
        while (angle < 0)
        {
            angle += 360;
        }
        while (angle >= 360)
        {
            angle -= 360;
        }

        if (angle == 0)
        {
            return bitmap;
        }

        if (angle != 90 && angle != 180 && angle != 270)
        {
            throw new RuntimeException("invalid angle " + angle + " expected multiple of 90");
        }

        Bitmap rotated = null;
        try
        {
            if (bitmap == null)
            {
                UiUtils.showToast("Could not rotate picture");
                return null;
            }

            int width, height;
            if (angle % 180 == 0)
            {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            else
            {
                width = bitmap.getHeight();
                height = bitmap.getWidth();
            }

            rotated = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(rotated);

            // move the origin so the rotated image lands inside the target
            if (angle == 90)
            {
                // A clockwise rotation about the origin sends the image to x from -width to 0, so
                // shifting by width first brings it back into the target.
                canvas.translate(width, 0);
            }
            else if (angle == 180)
            {
                canvas.translate(width, height);
            }
            else if (angle == 270)
            {
                canvas.translate(0, height);
            }

            // and the rotate gets clockwise
            canvas.rotate(angle, 0, 0);

            canvas.drawBitmap(bitmap, 0, 0, null);

            bitmap.recycle();
            bitmap = rotated;
        }
        catch (final OutOfMemoryError e)
        {
            // a partly drawn target is dropped, so the original is the one that gets downscaled
            if (rotated != null)
            {
                rotated.recycle();
            }
            try
            {
                bitmap.isRecycled();
                System.gc();
                // Halves the image through a JPEG round trip and retries the rotation. This
                // repeats while memory keeps running out, and an IOException during the round trip
                // gives null.
                bitmap = downscaleBitmap(bitmap, context, 2);
                return rotateBitmap(bitmap, context, angle);

            }
            catch (final IOException ee)
            {
                ee.getMessage();
                return null;
            }

        }

        return bitmap;
    }

    /**
     * With scaleFactor 2, writes the bitmap as a quality-90 JPEG to the private file
     * resizingTheFace and recycles it. Each OutOfMemoryError doubles the sample size and
     * re-decodes that file, so 4000x3000 comes back as 2000x1500, then 1000x750. Callers must pass
     * 2 first, because larger factors only read the file.
     */
    private static Bitmap downscaleBitmap(Bitmap bitmap, final Context context, int scaleFactor) throws IOException
    {
        for (;;)
        {
            // the bitmap is written out once, then decoded with growing sample sizes
            if (scaleFactor == 2)
            {
                final FileOutputStream fos = context.openFileOutput("resizingTheFace", Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                bitmap.recycle();

            }
            else
            {
                bitmap = null;
            }

            final FileInputStream fisToDownscale = context.openFileInput("resizingTheFace");
            final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bmOptions.inSampleSize = scaleFactor;

            Bitmap cim;
            try
            {
                cim = BitmapFactory.decodeStream(fisToDownscale, null, bmOptions);
                fisToDownscale.close();
                return cim;

            }
            catch (final OutOfMemoryError e)
            {
                fisToDownscale.close();
                System.gc();
                scaleFactor *= 2;
            }
        }

    }

    /**
     * Returns the raw EXIF code, ORIENTATION_NORMAL when the tag is absent, or -1 when the file
     * cannot be read.
     */
    private static int readExifOrientation(final String path)
    {
        int ori = -1;
        try
        {
            final ExifInterface exif = new ExifInterface(path);
            ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (final IOException e)
        {
        }
        return ori;
    }

    public static Bitmap loadBitmap(final String filePath, final int size) throws FileNotFoundException, IOException
    {
        if (filePath == null)
        {
            throw new NullPointerException("filePath should not be null");
        }

        final Bitmap bitmap = BitmapUtils.decodeBitmap(filePath, Bitmap.Config.ARGB_8888, true, size);

        if (bitmap == null)
        {
            throw new IOException("could not load bitmap: " + filePath);
        }

        final int exifOrientation = readExifOrientation(filePath);
        final int rotation = orientationToDegrees(exifOrientation);
        if (rotation != 0)
        {
            return rotateBitmap(bitmap, AppContext.getContext(), rotation);
        }
        return bitmap;
    }

    /**
     * Returns false for another request code or a non-OK result. Otherwise it loads the bitmap
     * into the field without rotating it, and rotation holds the angle that handleResult applies.
     */
    public boolean onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode != this.requestCode)
        {
            return false;
        }

        if (resultCode != Activity.RESULT_OK)
        {
            return false;
        }

        this.resolveOutputUri(data);

        final Uri uri = this.outputUri;
        final String realPath = FileUtils.getPathFromUri(uri);
        final File file = new File(realPath);

        final ContentResolver cr = activity.getContentResolver();
        cr.notifyChange(uri, null);

        int orientation = -1;

        // The media store value in degrees is tried first, and 0 or -1 fall back to the EXIF code;
        // orientationToDegrees accepts both forms. If the EXIF reader cannot open the file,
        // orientation stays -1 and rotation becomes 0.
        try
        {
            final ExifInterface exif = new ExifInterface(realPath);
            orientation = this.queryMediaStoreOrientation(realPath, activity);
            if (orientation <= 0)
            {
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        }
        catch (final IOException e)
        {
        }

        this.rotation = orientationToDegrees(orientation);

        boolean success = false;
        try
        {
            // An image that needs rotating is loaded with a null config, and others as ARGB_8888;
            // any load exception shows a toast and returns false.
            if (this.getRotation() != 0)
            {
                this.bitmap = BitmapUtils.loadBitmap(file, (Bitmap.Config) null, BitmapUtils.getMaxDimension());
            }
            else
            {
                this.bitmap = BitmapUtils.loadBitmap(file, Bitmap.Config.ARGB_8888, BitmapUtils.getMaxDimension());
            }
            if (this.bitmap != null)
            {
                success = true;
            }
        }
        catch (final Exception ex)
        {
            final CharSequence text2 = "Failed to load";
            Toast.makeText(activity, text2, Toast.LENGTH_SHORT).show();
            success = false;
        }

        return success;
    }

    /**
     * Returns an upright bitmap and leaves the field empty. Null means the result belonged to
     * another request, was cancelled or failed to load.
     */
    public Bitmap handleResult(final Activity activity, final int requestCode, final int resultCode, final Intent data)
    {
        final boolean result = this.onActivityResult(activity, requestCode, resultCode, data);
        if (!result)
        {
            return null;
        }

        return rotateBitmap(this.takeBitmap(), activity, this.getRotation());
    }
}
