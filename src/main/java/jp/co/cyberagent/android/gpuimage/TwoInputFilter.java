package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.cyberagent.android.gpuimage.util.GlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Adds a second input texture, inputImageTexture2: a bitmap when one is set, otherwise input
 * framebuffer 1.
 */
public class TwoInputFilter extends GPUImageFilter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}";

    private final ByteBuffer secondCoordBuffer;
    private int secondCoordLocation;
    private int secondTextureLocation;
    private int secondTextureId = -1;
    private Bitmap secondBitmap;

    public TwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public TwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        framebuffers.resizeInputs(2);
        secondCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder());
        secondCoordBuffer.asFloatBuffer().put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
    }

    @Override
    public void onInit() {
        super.onInit();
        secondCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        secondTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // A texture deleted by onDestroy is uploaded again from the kept bitmap.
        if (secondBitmap != null) {
            setSecondBitmap(secondBitmap);
        }
    }

    /**
     * Uploaded before the next draw; null clears it.
     */
    public void setSecondBitmap(final Bitmap bitmap) {
        secondBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                secondTextureId = replaceTexture(secondTextureId, bitmap, GLES20.GL_TEXTURE3);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        secondTextureId = replaceTexture(secondTextureId, null, GLES20.GL_TEXTURE3);
    }

    @Override
    protected void onDrawArraysPre() {
        bindExtraTexture();
    }

    protected void bindExtraTexture() {
        bindTexture(secondTextureId, 1, GLES20.GL_TEXTURE3, secondTextureLocation, secondCoordLocation, secondCoordBuffer);
    }

    /**
     * Deletes the old texture and loads bitmap, when there is one, on the given texture unit.
     */
    static int replaceTexture(int textureId, Bitmap bitmap, int unit) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        GLES20.glActiveTexture(unit);
        return GlUtils.loadTexture(bitmap, -1, false);
    }

    /**
     * Binds textureId, or input framebuffer inputIndex when it is -1, to the sampler and
     * coordinates.
     */
    final void bindTexture(int textureId, int inputIndex, int unit, int samplerLocation, int coordLocation, ByteBuffer coords) {
        if (textureId == -1) {
            textureId = framebuffers.getInputTextureId(inputIndex);
        }
        GLES20.glEnableVertexAttribArray(coordLocation);
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(samplerLocation, unit - GLES20.GL_TEXTURE0);
        coords.position(0);
        GLES20.glVertexAttribPointer(coordLocation, 2, GLES20.GL_FLOAT, false, 0, coords);
    }
}
