/*
 * Holds a passthrough filter with vertex and texture buffers and a size; render pushes the same
 * width and height to the filter as its framebuffer, display and frame size.
 */
package com.mc.render;

import com.mc.filter.PassthroughFilter;
import com.mc.gl.GlFilter;

import java.nio.FloatBuffer;

public final class FrameRenderer {
    public final GlFilter filter = new PassthroughFilter();
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    public int width;
    public int height;

    public boolean active;

    public final void render() {
        filter.setupFramebuffer(width, height);
        filter.setDisplaySize(width, height);
        filter.setFrameSize(width, height);
    }
}
