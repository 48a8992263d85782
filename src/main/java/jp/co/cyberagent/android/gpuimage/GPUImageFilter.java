package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.GlUtils;

/**
 * Filter of the framebuffer graph: a filter that is not last draws into a framebuffer from
 * FramebufferCache and hands it to its targets' input slots; the last one draws on the screen.
 * Set on a GPUImage as any filter, it draws as the last one.
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
    protected final FramebufferNode framebuffers = new FramebufferNode();
    private int inputTextureId = -1;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        framebuffers.resizeInputs(1);
    }

    public void init() {
        ifNeedInit();
    }

    public FramebufferNode getFramebuffers() {
        return framebuffers;
    }

    /**
     * The target gets this filter's output in its input slot textureIndex on every draw.
     */
    public void addTarget(GPUImageFilter target, int textureIndex) {
        FramebufferNode node = target.getFramebuffers();
        List<Integer> indices = framebuffers.targets.get(node);
        if (indices == null) {
            indices = new ArrayList<>();
            framebuffers.targets.put(node, indices);
        }
        indices.add(textureIndex);
        node.updated = true;
    }

    /**
     * Input used when draw gets no texture and input slot 0 is empty.
     */
    public void setInputBitmap(final Bitmap bitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                inputTextureId = GlUtils.loadTexture(bitmap, inputTextureId, false);
            }
        });
    }

    /**
     * Where the output is shown; the base filter draws over its whole output and keeps nothing.
     */
    public void onDisplaySizeChanged(int x, int y, int width, int height) {
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        draw(textureId, cubeBuffer, textureBuffer, true);
    }

    /**
     * Draws textureId, or input slot 0 when it is -1.
     */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean isLast) {
        if (textureId == -1) {
            textureId = framebuffers.getInputTextureId(0);
            if (textureId == -1) {
                textureId = inputTextureId;
            }
        }
        if (isLast) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        } else {
            if (framebuffers.outputFramebuffer == null) {
                framebuffers.setOutputFramebuffer(FramebufferCache.getInstance()
                        .obtainFramebuffer(getOutputWidth(), getOutputHeight()));
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers.outputFramebuffer.framebufferId);
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        onDrawArraysAfter();
        framebuffers.releaseInputs();
        if (!isLast) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            framebuffers.pushToTargets();
            framebuffers.releaseOutput();
        }
    }

    /**
     * Runs after the filter has drawn, while its output is still bound.
     */
    protected void onDrawArraysAfter() {
    }
}
