/*
 * Adds a fourth input texture to a three-input filter. That texture is either a bitmap uploaded as
 * its own texture or, when none is loaded, the framebuffer wired to input 3. The constructor
 * builds a fixed texture-coordinate buffer, and onInit looks up the shader attribute and sampler.
 * setBitmap queues a BitmapUpdateTask that runs on the next draw, and bindExtraTexture binds the
 * texture on unit 5 for every draw.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class ExtraTextureFilter extends ThreeInputFilter {
    protected int extraTextureLocation;

    protected ByteBuffer textureCoordBuffer;
    protected Bitmap bitmap;
    protected final int textureUnit = 5;
    protected int textureCoordLocation;
    /**
     * -1 means no bitmap texture is loaded, and bindExtraTexture then falls back to input
     * framebuffer 3.
     */
    protected int textureId = -1;

    private ExtraTextureFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Makes room for input index 3, which bindExtraTexture reads.
        framebuffers.resizeInputs(4);
        int sideCount = 4;
        int rectPointCount = sideCount * 2;
        float[] textCoord = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        // Four corners with two floats each gives 8 floats, so 8 * 4 = 32 bytes of native-order
        // storage.
        textureCoordBuffer = ByteBuffer.allocateDirect(rectPointCount * 4).order(ByteOrder.nativeOrder());
        FloatBuffer difTexCoordBuffer = textureCoordBuffer.asFloatBuffer();
        difTexCoordBuffer.put(textCoord);
        // The float view writes through to textureCoordBuffer, which keeps position 0, so that
        // ByteBuffer can be handed straight to glVertexAttribPointer.
        difTexCoordBuffer.flip();
    }

    public ExtraTextureFilter(String fragmentShaderCode) {
        this("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nattribute vec4 inputTextureCoordinate3;\nattribute vec4 inputTextureCoordinate4;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvarying vec2 textureCoordinate3;\nvarying vec2 textureCoordinate4;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n    textureCoordinate3 = inputTextureCoordinate3.xy;\n    textureCoordinate4 = inputTextureCoordinate4.xy;\n}",
                fragmentShaderCode);

    }

    @Override
    public void onInit() {
        super.onInit();
        textureCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate4");
        extraTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        // After a destroy and re-init, the bitmap kept from an earlier update is uploaded again.
        // onDestroy deleted its texture but left the field set.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    public final void setBitmap(final Bitmap bitmap) {
        // Null passes through so a queued task can clear the texture, while recycled bitmaps are
        // dropped here and never queued.
        if (bitmap == null || !bitmap.isRecycled()) {
            runOnDraw(new BitmapUpdateTask(this, bitmap));
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
    }

    @Override
    protected final void bindExtraTexture() {
        super.bindExtraTexture();
        // Uses a local copy so the fallback to the input framebuffer does not overwrite the id of
        // the loaded bitmap texture.
        int textureId = this.textureId;
        if (textureId == -1) {
            textureId = framebuffers.getInputTextureId(3);
        } else {
            framebuffers.getInputTextureId(3);
        }
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(extraTextureLocation, textureUnit);
        // Rewinds before every draw, since the pointer call reads from the buffer's current
        // position.
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
    }

}
