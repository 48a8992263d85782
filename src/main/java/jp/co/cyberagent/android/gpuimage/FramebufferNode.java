package jp.co.cyberagent.android.gpuimage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a node in the GPUImage rendering chain.
 */
public class FramebufferNode {
    static final String TAG = FramebufferNode.class.getSimpleName();

    /**
     * Input slots indexed by texture index, where null means empty.
     */
    private FramebufferObject[] inputFramebuffers;
    FramebufferObject outputFramebuffer;
    /**
     * Each target node maps to the input indices it receives. A negative index hands over this
     * node's output instead.
     */
    Map<FramebufferNode, List<Integer>> targets;
    boolean updated;

    public FramebufferNode() {
        targets = new HashMap<>();
        updated = false;
    }

    /* Resize `inputFramebuffers` array.
     *
     * Existing entries that still fit into the new size are kept in place.
     */
    public void resizeInputs(int size) {
        // First allocation; every slot starts null.
        if (inputFramebuffers == null) {
            inputFramebuffers = new FramebufferObject[size];
        } else if (inputFramebuffers.length < size) {
            // Increase the size, keeping the existing inputFramebuffers.

            // 1. Resize the array
            FramebufferObject[] oldArray = inputFramebuffers;
            inputFramebuffers = new FramebufferObject[size];

            // 2. Copy the old frame buffer references back in place
            for (int i = 0; i < oldArray.length; i ++ ) {
                inputFramebuffers[i] = oldArray[i];
            }
            // 3. Leave the rest unchanged
        } else if (inputFramebuffers.length > size) {
            // Reduce size of the input frame buffers. Create a new array
            FramebufferObject[] oldArray = inputFramebuffers;
            // Shrinking drops slots at size and above without removing their references. Going
            // from 4 to 2 keeps slots 0 and 1.
            inputFramebuffers = new FramebufferObject[size];

            // Copy frame buffers back in place
            for (int i = 0; i < size; i ++ ) {
                inputFramebuffers[i] = oldArray[i];
            }
        }
    }

    public void setOutputFramebuffer(FramebufferObject outputFramebuffer) {

        // Only one output at a time: releaseOutput must run before the next set. Each set adds one
        // reference.
        if (this.outputFramebuffer != null) {
            throw new RuntimeException("OutputFramebuffer has been set.");
        }

        this.outputFramebuffer = outputFramebuffer;
        this.outputFramebuffer.addReference();
    }

    public void pushToTargets() {

        for (Map.Entry<FramebufferNode, List<Integer>> entry : targets.entrySet()) {

            FramebufferNode fn = entry.getKey();

            for (Integer index : entry.getValue()) {

                if (index < 0) {
                    // The target takes this output as its own output and throws if it already has
                    // one.
                    fn.setOutputFramebuffer(this.outputFramebuffer);
                    continue;
                }

                FramebufferObject previousFramebuffer = fn.inputFramebuffers[index];
                // The slot must be cleared by releaseInputs before the next push. The index must
                // be below the target's slot count.
                if (previousFramebuffer != null) {
                    throw new RuntimeException("InputFramebuffer " + index + " has been set.");
                }

                fn.inputFramebuffers[index] = this.outputFramebuffer;
                // Each push adds one reference, which releaseInputs later removes.
                fn.inputFramebuffers[index].addReference();
            }
        }
    }

    public void releaseOutput() {
        if (this.outputFramebuffer != null) {

            // The framebuffer goes back to the cache only when its last reference drops. The cache
            // throws if it is not active.
            if (this.outputFramebuffer.removeReference() == 0) {
                FramebufferCache.getInstance().returnFramebuffer(this.outputFramebuffer);
            }

            this.outputFramebuffer = null;
        }
    }

    /**
     * Get the texture of a specific input. Returns a valid OpenGL texture buffer index or -1
     * if the texture buffer does not exist.
     *
     * @param index Index of the input
     * @return OpenGL texture buffer or -1
     */
    public int getInputTextureId(int index) {
        // When the array exists, index must be within its bounds.
        return (this.inputFramebuffers != null && this.inputFramebuffers[index] != null) ?
                this.inputFramebuffers[index].textureId : -1;
    }

    public void releaseInputs() {

        // resizeInputs must have run first, because the array is still null before that.
        int numFramebuffers = inputFramebuffers.length;

        for (int i=0; i < numFramebuffers; i++) {

            if (inputFramebuffers[i] != null) {
                if (inputFramebuffers[i].removeReference() == 0) {
                    FramebufferCache.getInstance().returnFramebuffer(inputFramebuffers[i]);
                }
                inputFramebuffers[i] = null;
            }
        }
    }
}
