package com.mc.pipeline;

import com.mc.frame.FrameSource;
import com.mc.render7.FilterChain;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.render5.Frame;
import com.mc.render5.Pipeline;
import com.mc.track.TrackState;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Runs the frame's texture through a {@link FilterChain} on a full-frame quad.
 * The chain is resized only when the frame size changes.
 */
public final class QuadRenderer extends Pipeline {

    public final FilterChain filterChain;
    public boolean initialized;
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    public int lastWidth;
    public int lastHeight;

    public QuadRenderer(FrameSource[] filters) {
        this.filterChain = new FilterChain(filters);
    }

    /**
     * Initialises quad vertex/texture coordinate buffers and prepares the filter chain program.
     */
    @Override
    public void start() {
        // Repeated start calls do nothing once initialized; stop clears the flag so a later start
        // builds everything again.
        if (!initialized) {
            vertexBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            textureBuffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);
            filterChain.initProgram();
            initialized = true;
        }
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    /**
     * Destroys the filter chain and releases the quad buffers.
     */
    @Override
    public void stop() {
        if (initialized) {
            filterChain.destroy();
            final FloatBuffer vb = vertexBuffer;
            vertexBuffer = null;
            if (null != vb) {
                ((Buffer) vb).clear();
            }
            final FloatBuffer tb = textureBuffer;
            textureBuffer = null;
            if (null != tb) {
                ((Buffer) tb).clear();
            }
            lastWidth = 0;
            lastHeight = 0;
            initialized = false;
        }
    }

    /**
     * Applies the filter chain to the frame's texture and stores the resulting
     * texture back in the frame, resizing the chain first if the frame size changed.
     *
     * @param frame Frame holding the source texture and its size
     */
    @Override
    public void process(Frame frame) {
        final TrackState state = (TrackState) frame;
        if (initialized) {
            final int width = state.width;
            final int height = state.height;
            // The framebuffers are rebuilt only on a size change; the first frame always rebuilds
            // because both sizes start at zero.
            if (lastWidth != width || lastHeight != height) {
                lastWidth = width;
                lastHeight = height;
                filterChain.displayWidth = width;
                filterChain.displayHeight = height;
                filterChain.setupFramebuffer(width, height);
                filterChain.frameWidth = width;
                filterChain.frameHeight = height;
            }
            filterChain.timestampUs = state.timestampMs;
            // The frame's texture is replaced by the chain's output, so later stages read the
            // filtered texture; nothing is drawn before start.
            state.faceId = filterChain.applyFilter(state.faceId, vertexBuffer, textureBuffer);
        }
    }
}
