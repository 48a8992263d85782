/*
 * Extends the framebuffer-graph filter with a second sampler for shaders that read two images. The
 * vertex shader passes both coordinate attributes through unchanged. onInit looks up the extra
 * attribute and uniform once the program exists. onDrawArraysPre binds the extra texture before
 * each draw through bindExtraTexture, which subclasses extend to add more inputs. Bitmaps are
 * uploaded later on the GL thread through runOnDraw, and the bitmap reference is kept, so an init
 * after destroy uploads it again.
 */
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

    private final InputTexture second = new InputTexture(2, GLES20.GL_TEXTURE3);

    public TwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public TwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Input slots 0 and 1 exist, so bind can fall back to framebuffer input 1 when no bitmap
        // is set.
        framebuffers.resizeInputs(2);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit so getProgram returns the linked program whose locations are
        // queried.
        second.init();
    }

    /**
     * Uploaded before the next draw; null clears it.
     */
    public void setSecondBitmap(Bitmap bitmap) {
        second.setBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes only the texture; the kept bitmap lets a later init reload it.
        second.destroy();
    }

    @Override
    protected void onDrawArraysPre() {
        bindExtraTexture();
    }

    protected void bindExtraTexture() {
        second.bind();
    }

    /**
     * Input texture number n of the shader (inputImageTextureN at inputTextureCoordinateN) on the
     * given texture unit: a bitmap when one is set, otherwise input framebuffer n - 1.
     */
    final class InputTexture {
        private final int number;
        private final int unit;
        /**
         * Eight floats of four bytes each hold two coordinates for each of four vertices. Direct
         * native-order memory is what glVertexAttribPointer reads.
         */
        private final ByteBuffer coordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder());
        private int coordLocation;
        private int textureLocation;
        private int textureId = -1;
        private Bitmap bitmap;

        InputTexture(int number, int unit) {
            this.number = number;
            this.unit = unit;
            // The float view shares the bytes and leaves the byte buffer's own position at 0. It
            // receives unrotated, unflipped coordinates.
            coordBuffer.asFloatBuffer().put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
        }

        void init() {
            // For number 2 these names are inputTextureCoordinate2 and inputImageTexture2. The
            // location is -1 when the shader lacks them.
            coordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate" + number);
            textureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + number);
            // A texture deleted by destroy is uploaded again from the kept bitmap.
            if (bitmap != null) {
                setBitmap(bitmap);
            }
        }

        /**
         * The bitmap captured by each runnable is applied in queue order at the next draw, so the
         * latest call wins.
         */
        void setBitmap(final Bitmap bitmap) {
            this.bitmap = bitmap;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    replaceTexture(bitmap);
                }
            });
        }

        void destroy() {
            replaceTexture(null);
        }

        /**
         * Deletes the old texture and loads bitmap, when there is one, on the texture unit.
         */
        private void replaceTexture(Bitmap bitmap) {
            // The old texture is deleted before any new load. A null or recycled bitmap leaves
            // textureId at -1, so bind falls back to the framebuffer input.
            if (textureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            textureId = -1;
            if (bitmap != null && !bitmap.isRecycled()) {
                // Selecting the unit first makes loadTexture's binding land on this input's unit.
                GLES20.glActiveTexture(unit);
                textureId = GlUtils.loadTexture(bitmap, -1, false);
            }
        }

        void bind() {
            // Input texture 2 falls back to framebuffer slot 1.
            int id = textureId != -1 ? textureId : framebuffers.getInputTextureId(number - 1);
            GLES20.glEnableVertexAttribArray(coordLocation);
            GLES20.glActiveTexture(unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            // The sampler uniform takes a unit index, not the enum: GL_TEXTURE3 minus GL_TEXTURE0
            // gives 3.
            GLES20.glUniform1i(textureLocation, unit - GLES20.GL_TEXTURE0);
            // glVertexAttribPointer reads from the buffer's current position, so it is rewound
            // first.
            coordBuffer.position(0);
            GLES20.glVertexAttribPointer(coordLocation, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        }
    }
}
