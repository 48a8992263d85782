/*
 * Saves a 4x4 bitmap through SavePhotoTask into the "Looks" folder, then checks the file the task
 * reports and the toast it shows. execute().get() blocks until the background work ends. Idling
 * the main looper afterwards runs the main-thread work, such as the toast.
 */
package com.selverel.libs.photosave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavePhotoTaskTest {

    @Test
    public void savedPhotoIsAJpegInTheFolderAndTheToastNamesIt() throws Exception {
        SavePhotoTask task = new SavePhotoTask();
        task.context = RuntimeEnvironment.getApplication();
        task.folderName = "Looks";
        task.bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        // In a fresh test environment the first save is named photo1.jpg, and it must hold some
        // bytes.
        assertEquals("photo1.jpg", task.savedFile.getName());
        assertTrue(task.savedFile.length() > 0);
        // The message is the string that com.selverel.utils.R names by its fixed id.
        assertEquals("Saved photo1 to Looks", ShadowToast.getTextOfLatestToast());
    }
}
