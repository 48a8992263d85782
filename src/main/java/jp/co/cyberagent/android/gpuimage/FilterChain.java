package jp.co.cyberagent.android.gpuimage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.GlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import static jp.co.cyberagent.android.gpuimage.GPUImageRenderer.CUBE;
import static jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_NO_ROTATION;

/**
 * Resembles a filter that consists of multiple filters applied after each
 * other.
 */
public final class FilterChain extends GPUImageFilter {
    protected List<GPUImageFilter> filters = null;
    /**
     * Flattened copy of filters in which each nested FilterChain is replaced by its own filters.
     * It stays null until the first filter is added to a chain built with no filters.
     */
    protected List<GPUImageFilter> mergedFilters;

    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private final FloatBuffer flipTextureBuffer;
    /**
     * Selects the alternate pattern of texture coordinates used by draw.
     */
    public boolean rotated;

    /**
     * Instantiates a new filter chain with no filters.
     */
    public FilterChain() {
        this(null);
    }

    /**
     * Instantiates a new filter chain with the given filters. Filters
     * are applied in the order given in the list.
     *
     * @param filters The filters which represent this filter.
     */
    private FilterChain(List<GPUImageFilter> filters) {
        if (filters == null) {
            this.filters = new ArrayList<>();
        } else {
            this.filters = filters;
            updateMergedFilters();
        }

        // GL reads vertex data from direct buffers in native byte order, at 4 bytes per float.
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TEXTURE_NO_ROTATION).position(0);

        // Flipped variant of the default coordinates, used by draw for some stages after the
        // first.
        final float[] flipTexture = TextureRotationUtil.getRotation(
                Rotation.NORMAL, false, true);
        flipTextureBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flipTextureBuffer.put(flipTexture).position(0);
        rotated = false;
    }

    /**
     * Adds a filter and links it into the chain.
     *
     * @param filter the new filter
     */
    public void addFilter(final GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
            // The list is rebuilt before linking so that filters inside nested chains are linked
            // one by one.
            updateMergedFilters();
            if(mergedFilters != null) {
                int size = mergedFilters.size();
                //将filter串联起来
                for (int i = 1; i < size; i++) {
                    GPUImageFilter previousFilter = mergedFilters.get(i - 1);
                    GPUImageFilter nextFilter = mergedFilters.get(i);
                    // A pair is skipped when the next filter's node is already marked updated.
                    if (!nextFilter.getFramebuffers().updated)
                        previousFilter.addTarget(nextFilter, 0);
                }
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Only direct children are initialized here; a nested chain initializes its own filters.
        for (final GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // Children are destroyed before this chain's own resources.
        for (final GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            filters.get(i).onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDisplaySizeChanged(final int x, final int y, final int width, final int height) {
        super.onDisplaySizeChanged(x, y, width, height);
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            filters.get(i).onDisplaySizeChanged(x, y, width, height);
        }
    }

    @SuppressLint("WrongCall")
    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer,
                                FloatBuffer textureBuffer, boolean isLast) {

        GlUtils.checkGlError();
        runPendingOnDrawTasks();
        GlUtils.checkGlError();
        // Nothing is drawn until the chain is initialized and holds at least one filter.
        if (isInitialized() && mergedFilters != null) {
            int size = mergedFilters.size();
            for (int i = 0; i < size; i++) {
                GPUImageFilter filter = mergedFilters.get(i);
                GlUtils.checkGlError();
                // Only the final stage gets isLast set, and only when this chain itself is drawn
                // as the last output.
                boolean isGroupLast = isLast && i == size - 1;//最后一个

                // The first stage reads the caller's texture and coordinates. Later stages pass -1
                // as the texture id and use this chain's buffers. With more than two filters,
                // stages 1 and the last use unflipped coordinates and the rest use flipped ones.
                if(rotated){
                    if (i == 0)
                        filter.draw(textureId, cubeBuffer, textureBuffer, isGroupLast);
                    else if(size > 2 && (i == 1 || i == size-1))
                        filter.draw(-1, this.cubeBuffer, this.textureBuffer, isGroupLast);
                    else
                        filter.draw(-1, this.cubeBuffer, this.flipTextureBuffer, isGroupLast);
                }else {
                    // Middle stages use unflipped coordinates. The last stage is flipped only for
                    // an even count: 4 filters flip it, 3 do not.
                    if (i == 0)
                        filter.draw(textureId, cubeBuffer, textureBuffer, isGroupLast);
                    else if (i == size - 1)
                        filter.draw(-1, this.cubeBuffer, size % 2 == 0 ? this.flipTextureBuffer : this.textureBuffer, isGroupLast);
                    else
                        filter.draw(-1, this.cubeBuffer, this.textureBuffer, isGroupLast);
                }
            }
        }
    }

    /**
     * Since there are multiple internal filters we have to do some chaining
     * here. We attach the targets to the last filter in our chain.
     */
    @Override
    public void addTarget(GPUImageFilter filter, int textureIndex) {
        // Outputs leave from the last merged filter. An empty chain throws.
        if(mergedFilters != null && !mergedFilters.isEmpty()) {
            mergedFilters.get(mergedFilters.size() - 1).addTarget(filter, textureIndex);
        }
        else throw new RuntimeException("No filters found");
    }

    /**
     * Since there are multiple internal filters we have to do some chaining
     * here. We return the framebuffer node of the first filter in our chain.
     */
    @Override
    public FramebufferNode getFramebuffers() {
        // The chain's input is the first merged filter's node.
        if(mergedFilters != null && !mergedFilters.isEmpty()) {
            return mergedFilters.get(0).getFramebuffers();
        }
        else throw new RuntimeException("No filters found");
    }

    /**
     * Since there are multiple internal filters we have to do some chaining
     * here. We pass the bitmap to the first filter in our chain.
     *
     * @param newImageBitmap The new bitmap.
     */
    @Override
    public void setInputBitmap(Bitmap newImageBitmap) {
        // The bitmap goes to the first filter, because that is where the chain reads its input.
        if(mergedFilters != null && !mergedFilters.isEmpty()) {
            mergedFilters.get(0).setInputBitmap(newImageBitmap);
        }
        else throw new RuntimeException("No filters found");
    }

    /**
     * This merges all FilterChains down to a single list. If there are no FilterChains added
     * `mergedFilters` will just contain the filter added to `filters`.
     */
    private void updateMergedFilters() {
        if (filters == null) {
            return;
        }

        if (mergedFilters == null) {
            mergedFilters = new ArrayList<>();
        } else {
            // Rebuilt from scratch on every call so that removed or reordered children do not
            // linger.
            mergedFilters.clear();
        }

        // Add filter and if we have a FilterChain add its mergedFilters.
        for (GPUImageFilter filter : filters) {
            if (filter instanceof FilterChain) {
                ((FilterChain) filter).updateMergedFilters();
                List<GPUImageFilter> childFilters = ((FilterChain) filter).mergedFilters;
                if (childFilters != null && !childFilters.isEmpty()) {
                    mergedFilters.addAll(childFilters);
                }
            } else {
                mergedFilters.add(filter);
            }
        }
    }
}
