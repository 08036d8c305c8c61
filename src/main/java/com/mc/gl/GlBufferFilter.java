package com.mc.gl;

import java.nio.FloatBuffer;

/**
 * A filter made of other filters: it owns no program of its own and hands each GlFilter call to
 * the matching hook, where the group runs its member filters.
 */
public abstract class GlBufferFilter extends GlFilter {

    public GlBufferFilter() {
        super(null, null);
    }

    public abstract int onTransformTexture(int textureId, int vertexBufferId, int textureBufferId);

    public abstract int onTransformBuffers(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    public abstract boolean onPrepareBuffers(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    public abstract void onSizeUpdated(int width, int height);

    public abstract void onDisplaySizeUpdated(int width, int height);

    public abstract void onEnabledChanged();

    public abstract void onFramebufferSizeChanged(int width, int height);

    public abstract void onProgramReleased();

    @Override
    public void initProgram() {
        if (!initialized) {
            onEnabledChanged();
            initialized = true;
        }
    }

    @Override
    public void destroy() {
        if (initialized) {
            onProgramReleased();
            initialized = false;
        }
    }

    @Override
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        onDisplaySizeUpdated(width, height);
    }

    @Override
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        onSizeUpdated(width, height);
    }

    @Override
    public void setupFramebuffer(int width, int height) {
        framebufferWidth = width;
        framebufferHeight = height;
        onFramebufferSizeChanged(width, height);
    }

    @Override
    public int applyFilter(int textureId, int vertexBufferId, int textureBufferId) {
        return onTransformTexture(textureId, vertexBufferId, textureBufferId);
    }

    @Override
    public int applyFilter(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return onTransformBuffers(textureId, vertexBuffer, textureBuffer);
    }

    @Override
    public boolean processFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return onPrepareBuffers(textureId, vertexBuffer, textureBuffer);
    }
}
