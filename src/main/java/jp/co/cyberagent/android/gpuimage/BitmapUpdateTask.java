/*
 * Swaps the extra texture of an ExtraTextureFilter on the GL thread, queued through the filter's
 * runOnDraw. It deletes any texture already loaded, then stores the new bitmap and uploads it
 * unless that bitmap is null or recycled.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.util.GlUtils;

final class BitmapUpdateTask implements Runnable {
    final ExtraTextureFilter filter;
    final Bitmap bitmap;

    BitmapUpdateTask(ExtraTextureFilter filter, Bitmap bitmap) {
        this.filter = filter;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (filter.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{filter.textureId}, 0);
            filter.textureId = -1;
            filter.bitmap = null;
        }

        filter.bitmap = bitmap;
        // Don't use a bitmap when null was passed or it has been recycled
        if (filter.bitmap == null || filter.bitmap.isRecycled()) {
            filter.bitmap = null;
        } else {
            if (filter.textureId == -1) {
                // Selects the same texture unit that bindExtraTexture activates when drawing.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + filter.textureUnit);
                filter.textureId = GlUtils.loadTexture(filter.bitmap, -1, false);
            }

        }
    }
}
