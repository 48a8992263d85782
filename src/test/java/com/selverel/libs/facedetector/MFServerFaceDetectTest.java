package com.selverel.libs.facedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import com.selverel.libs.facedetector.impl.MFServerFaceDetect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import facepoints.FacePointServer;

/** Face points from the server: the photo is posted to the stand-in server, its answer read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MFServerFaceDetectTest {
    private FacePointServer server;
    private FacePoints points;
    private boolean answered;

    @Before
    public void startServer() throws Exception {
        server = FacePointServer.start();
        System.setProperty(FacePointServer.URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(FacePointServer.URL_PROPERTY);
    }

    private void detect(Bitmap photo) throws InterruptedException {
        new MFServerFaceDetect(photo, (task, result) -> {
            points = result;
            answered = true;
        }).execute();
        for (int i = 0; i < 400 && !answered; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered);
    }

    @Test
    public void pointsComeFromTheServersAnswer() throws InterruptedException {
        detect(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));

        // the server's centred face for a 300x400 image: 180 wide, 240 high
        assertEquals(new Rect(60, 80, 240, 320), points.getFaceBoxDetected());
        RectF eye = new RectF();
        points.getEyeBox(eye, true);
        assertEquals(new RectF(96, 169, 132, 183), eye);
    }

    @Test
    public void noAnswerGivesNoPoints() throws InterruptedException {
        server.stop();
        detect(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));

        assertNull(points);
    }
}
