/*
 * Pools framebuffer objects so rendering can reuse them by size and EGL context instead of
 * creating new ones. obtainFramebuffer moves a matching cached object, or a newly created one,
 * into the active list. returnFramebuffer moves it back to the cache, and releaseAll empties both
 * lists. All callers share the one instance reached through getInstance.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class FramebufferCache {
    static final String TAG = FramebufferCache.class.getSimpleName();
    private static FramebufferCache instance;
    List<FramebufferObject> cachedFramebuffers;
    List<FramebufferObject> activeFramebuffers;
    private long totalCreated;

    private FramebufferCache() {
        cachedFramebuffers = new ArrayList<>();
        activeFramebuffers = new ArrayList<>();
        totalCreated = 0;
    }

    public static FramebufferCache getInstance() {
        if (instance == null) {
            instance = new FramebufferCache();
        }
        return instance;
    }

    public synchronized FramebufferObject obtainFramebuffer(int width, int height) {
        FramebufferObject fb = null;

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext currentContext = egl.eglGetCurrentContext();
        for (FramebufferObject cfb : cachedFramebuffers) {
            boolean matches = (cfb.width == width) && (cfb.height == height);
            // Objects made under another EGL context are skipped, because a framebuffer id only
            // has meaning in the context that created it.
            matches = matches && cfb.eglContext.equals(currentContext);

            if (matches) {
                fb = cfb;
                // The first match wins. For example, with two cached 720x1280 objects from the
                // current context, the earlier one in the list is reused.
                break;
            }
        }

        if (fb == null) {
            fb = new FramebufferObject(width, height);
            // Counts creations only, and releaseAll never resets it, so the total keeps growing
            // across releases.
            totalCreated += 1;
            logCacheStatus("");
        } else {
            cachedFramebuffers.remove(fb);
        }

        // A new or reused object stays tracked as active until returnFramebuffer moves it back.
        activeFramebuffers.add(fb);
        return fb;
    }

    public synchronized void returnFramebuffer(FramebufferObject fb) {
        // Together with the next check, this rejects a double return or an object not obtained
        // from this cache before either list changes.
        if (!activeFramebuffers.contains(fb)) {
            throw new RuntimeException("Could not find the returned frame buffer in the list of active textures");
        }

        if (cachedFramebuffers.contains(fb)) {
            throw new RuntimeException("Found returned frame buffer in the list of cached textures");
        }

        activeFramebuffers.remove(fb);
        cachedFramebuffers.add(fb);
    }

    public synchronized void releaseAll() {
        logCacheStatus("Before detach all:");

        // Only the Java lists are cleared here; no GL framebuffers or textures are deleted.
        activeFramebuffers.clear();
        cachedFramebuffers.clear();

        logCacheStatus("After detach all:");
    }

    private void logCacheStatus(String message) {
        String.format("%s Active = %d, Cached = %d, Total = %d", message,
                activeFramebuffers.size(),
                cachedFramebuffers.size(),
                this.totalCreated);
    }
}
