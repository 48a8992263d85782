package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Adds a third input texture, inputImageTexture3: a bitmap when one is set, otherwise input
 * framebuffer 2.
 */
public class ThreeInputFilter extends TwoInputFilter {
    private final InputTexture third = new InputTexture(3, GLES20.GL_TEXTURE4);

    public ThreeInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        framebuffers.resizeInputs(3);
    }

    @Override
    public void onInit() {
        super.onInit();
        third.init();
    }

    /**
     * Uploaded before the next draw; null clears it.
     */
    public void setThirdBitmap(Bitmap bitmap) {
        third.setBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        third.destroy();
    }

    @Override
    protected void bindExtraTexture() {
        super.bindExtraTexture();
        third.bind();
    }
}
