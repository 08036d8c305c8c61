/*
 * Fans each pipeline callback out to its BeautyStep array in order, skipping null slots. The
 * texture transforms pass each step's output texture id into the next step, so input 5 goes to the
 * first step and its result goes to the second. They return the last id, or the input when the
 * array is empty or every slot is null. onPrepareBuffers ORs the steps' results, and the size,
 * program and framebuffer events are forwarded without a result.
 */
package com.mc.filter4;

import com.mc.gl.GlBufferFilter;
import com.mc.gl.GlFilter;

import java.nio.FloatBuffer;

public final class FilterChain extends GlBufferFilter {
    /**
     * The array is stored without copying, so writes to its slots change what the chain runs.
     */
    public final BeautyStep[] filters;

    public FilterChain(BeautyStep[] filters) {
        this.filters = filters;
    }

    @Override
    public int onTransformTexture(int inputTexture, int width, int height) {
        int textureId = inputTexture;
        for (GlFilter filter : filters) {
            if (filter != null) {
                textureId = filter.applyFilter(textureId, width, height);
            }
        }
        return textureId;
    }

    @Override
    public int onTransformBuffers(int inputTexture, FloatBuffer positionBuffer, FloatBuffer texCoordBuffer) {
        int textureId = inputTexture;
        for (GlFilter filter : filters) {
            if (filter != null) {
                textureId = filter.processBuffers(textureId, positionBuffer, texCoordBuffer);
            }
        }
        return textureId;
    }

    @Override
    public void onSizeUpdated(int width, int height) {
        for (GlFilter filter : filters) {
            if (filter != null) {
                filter.setFrameSize(width, height);
            }
        }
    }

    @Override
    public boolean onPrepareBuffers(int textureId, FloatBuffer positionBuffer, FloatBuffer texCoordBuffer) {
        boolean topLevel = false;
        for (GlFilter filter : filters) {
            if (filter != null) {
                // Using |= rather than || makes every step's processFrame run even after one
                // returns true.
                topLevel |= filter.processFrame(textureId, positionBuffer, texCoordBuffer);
            }
        }
        return topLevel;
    }

    @Override
    public void onDisplaySizeUpdated(int width, int height) {
        for (GlFilter filter : filters) {
            if (filter != null) {
                filter.setDisplaySize(width, height);
            }
        }
    }

    @Override
    public void onEnabledChanged() {
        for (GlFilter filter : filters) {
            if (filter != null) {
                filter.initProgram();
            }
        }
    }

    @Override
    public void onFramebufferSizeChanged(int width, int height) {
        for (GlFilter filter : filters) {
            if (filter != null) {
                filter.setupFramebuffer(width, height);
            }
        }
    }

    @Override
    public void onProgramReleased() {
        for (GlFilter filter : filters) {
            if (filter != null) {
                filter.destroy();
            }
        }
    }
}
