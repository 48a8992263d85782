package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Adds a third input texture, inputImageTexture3: a bitmap when one is set, otherwise input
 * framebuffer 2.
 */
public class ThreeInputFilter extends TwoInputFilter {
    private final ByteBuffer thirdCoordBuffer;
    private int thirdCoordLocation;
    private int thirdTextureLocation;
    private int thirdTextureId = -1;
    private Bitmap thirdBitmap;

    public ThreeInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        framebuffers.resizeInputs(3);
        thirdCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder());
        thirdCoordBuffer.asFloatBuffer().put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
    }

    @Override
    public void onInit() {
        super.onInit();
        thirdCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        thirdTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        if (thirdBitmap != null) {
            setThirdBitmap(thirdBitmap);
        }
    }

    /**
     * Uploaded before the next draw; null clears it.
     */
    public void setThirdBitmap(final Bitmap bitmap) {
        thirdBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                thirdTextureId = replaceTexture(thirdTextureId, bitmap, GLES20.GL_TEXTURE4);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        thirdTextureId = replaceTexture(thirdTextureId, null, GLES20.GL_TEXTURE4);
    }

    @Override
    protected void bindExtraTexture() {
        super.bindExtraTexture();
        bindTexture(thirdTextureId, 2, GLES20.GL_TEXTURE4, thirdTextureLocation, thirdCoordLocation, thirdCoordBuffer);
    }
}
