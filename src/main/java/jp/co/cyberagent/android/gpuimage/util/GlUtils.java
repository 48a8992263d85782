/*
 * Allocates GL objects for offscreen drawing: a framebuffer name, an empty RGBA texture to draw
 * into, and a log of pending GL errors. Every call needs a current GL context on the calling
 * thread.
 */
package jp.co.cyberagent.android.gpuimage.util;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL helpers of the framebuffer graph; the texture loading comes from OpenGlUtils.
 */
public class GlUtils extends OpenGlUtils {

    public static int createFramebuffer() {
        int[] framebuffers = new int[1];
        // This only reserves a name. Nothing is attached to it here.
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        return framebuffers[0];
    }

    /**
     * An empty RGBA texture of the given size, to draw into.
     */
    public static int createTexture(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data reserves width × height × 4 bytes without filling them.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Unbinds so later texture calls by the caller do not change this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    public static void checkGlError() {
        // glGetError returns and clears one error flag per call.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GlUtils", "GL error 0x" + Integer.toHexString(error));
        }
    }
}
