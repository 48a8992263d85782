package com.selverel.myshadecore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The start: Robolectric is the phone. It starts the manifest's Application and launcher
 * Activity, runs the main looper until the pre-loading screen has finished, then prints the
 * texts on the visible screen and writes a screenshot to target/start.png.
 */
public final class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the launcher Activity from the manifest and runs the main looper while the catalog
     * loads; the phone then plays the pre-loading video to its end and the looper runs on until the
     * pre-loading screen is gone.
     */
    static MainActivity launch() {
        return settle(Robolectric.buildActivity(com.selverel.clairol.myshade.MainActivity.class).setup().get());
    }

    /** Runs a created MainActivity (fresh or recreated) through loading to its first screen. */
    static MainActivity settle(MainActivity activity) {
        for (int i = 0; i < 600 && activity.loadProgress < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            LockSupport.parkNanos(50_000_000); // the catalog loads on a pool thread, in real time
        }
        ShadowVideoView video = Shadows.shadowOf((VideoView) activity.findViewById(R.id.welcome_pre_load_video));
        video.getOnCompletionListener().onCompletion(null);
        for (int i = 0; i < 100 && activity.preLoadingView.getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Phone {

        @Test
        public void start() throws Exception {
            MainActivity activity = launch();

            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.currentScreen);
            printTexts(screen);

            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }

        /** Prints the texts that are drawn and not covered by a view with an opaque background drawn later. */
        static void printTexts(View root) {
            List<View> drawn = new ArrayList<>();
            collect(root, drawn);
            for (int i = 0; i < drawn.size(); i++) {
                View view = drawn.get(i);
                if (!(view instanceof TextView) || ((TextView) view).getText().length() == 0) {
                    continue;
                }
                Rect rect = new Rect();
                if (!view.getGlobalVisibleRect(rect)) {
                    continue;
                }
                boolean covered = false;
                for (int j = i + 1; j < drawn.size() && !covered; j++) {
                    View above = drawn.get(j);
                    Rect aboveRect = new Rect();
                    covered = above.getBackground() != null
                            && above.getBackground().getOpacity() == PixelFormat.OPAQUE
                            && above.getGlobalVisibleRect(aboveRect) && aboveRect.contains(rect);
                }
                if (!covered) {
                    System.out.println("  " + ((TextView) view).getText());
                }
            }
        }

        /** The shown views in drawing order. */
        static void collect(View view, List<View> drawn) {
            if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
                return;
            }
            drawn.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), drawn);
                }
            }
        }
    }
}
