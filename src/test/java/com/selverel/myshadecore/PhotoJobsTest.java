package com.selverel.myshadecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {

    static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** A finger down and up at the middle of the view. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static MainActivity tryOnScreen() throws InterruptedException {
        // The phone's screenshot folder, which the app watches once storage is granted.
        new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();
        MainActivity activity = Start.launch();
        tap(activity.findViewById(R.id.welcome_page_find_my_shade_button));
        activity.findViewById(R.id.welcome_page_has_read_tab).performClick();
        tap(activity.findViewById(R.id.welcome_page_agree_button));
        idle();
        answerPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        return activity;
    }

    /** A 300x200 JPEG, red above and blue below, whose EXIF says it is to be turned a quarter clockwise. */
    static void writeTurnedPhoto(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.RED);
        Canvas lower = new Canvas(photo);
        lower.clipRect(0, 100, 300, 200);
        lower.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /** The picture on the crop screen stands upright: red (the photo's top) on the right. */
    static void assertUprightOnCrop(MainActivity activity) {
        assertEquals(MakeoverState.CROP_NEW_PHOTO, activity.virtualMakeover.curState);
        Bitmap picture = activity.virtualMakeover.getImageData().getBitmap();
        assertEquals(200, picture.getWidth());
        assertEquals(300, picture.getHeight());
        assertTrue(Color.red(picture.getPixel(180, 150)) > 200);
        assertTrue(Color.blue(picture.getPixel(20, 150)) > 200);
    }

    /** The upload button, then a choice on the photo-source sheet. */
    static void choosePhotoSource(MainActivity activity, int option) {
        tap(activity.findViewById(R.id.virtualmakeover_upload_button));
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * The host's permission screen answers the app's request for this permission (asked from the
     * app's worker threads), as Android hands the result back to the activity.
     */
    static void answerPermission(MainActivity activity, String permission, boolean grant) throws InterruptedException {
        Intent request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(20);
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null) {
                shadowOf(activity).getNextStartedActivity();
                String[] names = intent.getStringArrayExtra(PERMISSION_NAMES);
                request = names != null && names[0].equals(permission) ? intent : null;
            }
        }
        assertNotNull(permission, request);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        Intent answer = new Intent()
                .putExtra(PERMISSION_NAMES, new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** The last Intent the app started with this action. */
    static Intent started(MainActivity activity, String action) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    @Test
    public void cameraPhotoReachesTheCropScreenUpright() throws Exception {
        MainActivity activity = tryOnScreen();
        choosePhotoSource(activity, R.id.upload_photo_camera);
        answerPermission(activity, Manifest.permission.CAMERA, true);

        Intent camera = started(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeTurnedPhoto(new File(output.getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        assertUprightOnCrop(activity);
    }
}
