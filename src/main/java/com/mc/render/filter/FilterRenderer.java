/*
 * Runs a FilterChain built from the given FrameSource array as one pipeline stage. start creates
 * full-frame vertex and texture coordinate buffers and initializes the chain. Each process call
 * then passes the track's current output texture through the chain and writes the result back to
 * track.faceId. stop destroys the chain and returns to the uninitialized state, and process does
 * nothing until start has run.
 */
package com.mc.render.filter;

import com.mc.render7.FilterChain;
import com.mc.frame.FrameSource;
import com.mc.gl.GlFilter;
import com.mc.render5.Frame;
import com.mc.render5.Pipeline;
import com.mc.track.TrackState;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * 效果滤镜分发渲染器
 */
public final class FilterRenderer extends Pipeline {

    public final FilterChain controller;

    public FilterRenderer(FrameSource[] faceUnityFilter) {
        controller = new FilterChain(faceUnityFilter);

    }

    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;

    public int viewWidth;
    public int viewHeight;

    public boolean initialized;

    @Override
    public void process(Frame frame) {
        TrackState track = (TrackState) frame;

        if (initialized) {
            // 更新显示区域
            final int newWidth = track.width;
            final int newHeight = track.height;
            // Framebuffers are rebuilt only when the track size changes. stop resets the stored
            // size to 0, so the first nonzero-sized frame after a restart always rebuilds them.
            if (viewWidth != newWidth
                    || viewHeight != newHeight) {
                viewWidth = newWidth;
                viewHeight = newHeight;

                GlFilter renderer = controller;
                renderer.displayWidth = viewWidth;
                renderer.displayHeight = viewHeight;
                renderer.setupFramebuffer(viewWidth, viewHeight);
                renderer.frameWidth = viewWidth;
                renderer.frameHeight = viewHeight;
            }

            // The track's timestamp is handed to the chain unchanged.
            controller.timestampUs = track.timestampMs;
            track.faceId = controller.applyFilter(track.faceId, vertexBuffer, textureBuffer);
        }
    }

    @Override
    public void start() {
        if (!initialized) {
            vertexBuffer = GlUtils.createFloatBuffer(GlConstants.VERTEX_COORDS);
            textureBuffer = GlUtils.createFloatBuffer(GlConstants.TEXTURE_COORDS);

            controller.initProgram();

            initialized = true;
        }
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public void stop() {
        if (initialized) {

            controller.destroy();

            FloatBuffer oldVertex = vertexBuffer;
            vertexBuffer = null;
            // clear only resets the buffer's position and limit; the buffers themselves are
            // dropped by nulling the fields.
            if (oldVertex != null) ((Buffer) oldVertex).clear();

            FloatBuffer oldTexture = textureBuffer;
            textureBuffer = null;
            if (oldTexture != null) ((Buffer) oldTexture).clear();

            viewWidth = 0;
            viewHeight = 0;
            initialized = false;
        }
    }
}
