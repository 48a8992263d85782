/*
 * Stand-in for the GL thread of android.opengl.GLSurfaceView under Robolectric, where no GL thread
 * renders and every GL call does nothing. When a render is requested (or the view is laid out with
 * one pending), the renderer's onSurfaceCreated, onSurfaceChanged (with the view's size) and
 * onDrawFrame run on the main looper, so the app's filter chains draw and read back. There is no
 * GPU behind it: whatever is drawn is lost, and a read-back gives a blank (all-zero) picture.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package com.selverel.robolectric;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowRenderingGLSurfaceView extends ShadowGLSurfaceView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private volatile boolean renderRequested;
    private boolean surfaceCreated;
    private int width, height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderRequested = true;
        realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                render();
            }
        });
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        renderRequested = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
    }

    /** Draws a requested frame once the view has a size (its surface). */
    private void render() {
        int w = realView.getWidth(), h = realView.getHeight();
        if (renderer == null || !renderRequested || w == 0 || h == 0) {
            return;
        }
        renderRequested = false;
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null, null);
        }
        if (w != width || h != height) {
            width = w;
            height = h;
            renderer.onSurfaceChanged(null, w, h);
        }
        renderer.onDrawFrame(null);
    }
}
