package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import jp.co.cyberagent.android.gpuimage.util.GlUtils;

/**
 * A texture-backed framebuffer bound to the EGL context that was current at creation. Nodes share
 * it through a reference count.
 */
public class FramebufferObject {
    static final String TAG = FramebufferObject.class.getSimpleName();

    int textureId; // WARNING: Maybe move this out of the framebuffer object?
    int framebufferId;
    int width;
    int height;
    EGLContext eglContext;
    private int refCount;
    private boolean valid;

    /**
     * Requires a current GL context on the calling thread.
     */
    public FramebufferObject(int width, int height) {
        framebufferId = GlUtils.createFramebuffer();
        textureId = GlUtils.createTexture(width, height);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Unbinding stops later draws from going into this framebuffer by accident.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        this.width = width;
        this.height = height;
        this.refCount = 0;
        this.valid = true;

        EGL10 egl = (EGL10) EGLContext.getEGL();
        // Recorded so that the cache reuses this object only within the same context.
        this.eglContext = egl.eglGetCurrentContext();
    }

    /**
     * Add a reference to the frame buffer, thus increasing the number of references by 1.
     */
    public int addReference() {
        // Returns the new count.
        refCount++;
        return refCount;
    }

    /**
     * Remove a reference to the frame buffer, thus decreasing the number of references by 1.
     */
    public int removeReference() {
        refCount--;
        if (refCount < 0) {
            throw new IllegalStateException("Unbalanced call to removeReference");
        }
        return refCount;
    }
}
