/*
 * Builds a two-dimensional box blur from two BlurFilter passes, vertical first and horizontal over
 * its result, so radius r covers a (2r + 1) by (2r + 1) square. Every render, size and lifecycle
 * call is forwarded to both passes in the same order, and the second pass supplies the returned
 * texture or frame result.
 */
package com.mc.filter3;

import com.mc.gl.GlBufferFilter;

import java.nio.FloatBuffer;

public final class DoubleBlurFilter extends GlBufferFilter {
    public final BlurFilter verticalBlur, horizontalBlur;

    /**
     * Writes each pass's radius field directly and uploads it only when that pass's program is
     * linked; otherwise the value is applied when the pass links.
     */
    public final void setRadius(int radius) {
        if (verticalBlur.radius != radius) {
            verticalBlur.radius = radius;
            if (verticalBlur.enabled) {
                verticalBlur.setInt(verticalBlur.radiusLocation, radius);
            }
        }
        if (horizontalBlur.radius != radius) {
            horizontalBlur.radius = radius;
            if (horizontalBlur.enabled) {
                horizontalBlur.setInt(horizontalBlur.radiusLocation, radius);
            }
        }
    }

    public DoubleBlurFilter() {
        verticalBlur = new BlurFilter();
        // Offsets are in pixels, one pixel per sample step.
        verticalBlur.setOffset(0f, 1f);

        horizontalBlur = new BlurFilter();
        horizontalBlur.setOffset(1f, 0f);
    }

    @Override
    public int onTransformTexture(int textureId, int width, int height) {
        if (textureId == -1) {
            return textureId;
        }
        int vertical = verticalBlur.applyFilter(textureId, width, height);
        return horizontalBlur.applyFilter(vertical, width, height);
    }

    @Override
    public final int onTransformBuffers(int textureId, FloatBuffer vertices, FloatBuffer textures) {
        if (textureId == -1) {
            return textureId;
        }
        int vertical = verticalBlur.processBuffers(textureId, vertices, textures);
        return horizontalBlur.processBuffers(vertical, vertices, textures);
    }

    @Override
    public final boolean onPrepareBuffers(int textureId, FloatBuffer vertices, FloatBuffer textures) {
        // -1 means no input texture, so nothing is drawn and false is returned.
        if (textureId == -1) {
            return false;
        }
        int vertical = verticalBlur.processBuffers(textureId, vertices, textures);
        // Only the second pass draws the final frame; the first still goes through processBuffers
        // and returns a texture id for it.
        return horizontalBlur.processFrame(vertical, vertices, textures);
    }

    @Override
    public final void onSizeUpdated(int frameWidth, int frameHeight) {
        verticalBlur.setFrameSize(frameWidth, frameHeight);
        horizontalBlur.setFrameSize(frameWidth, frameHeight);
    }

    @Override
    public final void onDisplaySizeUpdated(int displayWidth, int displayHeight) {
        verticalBlur.setDisplaySize(displayWidth, displayHeight);
        horizontalBlur.setDisplaySize(displayWidth, displayHeight);
    }

    @Override
    public final void onEnabledChanged() {
        verticalBlur.initProgram();
        horizontalBlur.initProgram();
    }

    @Override
    public final void onFramebufferSizeChanged(int width, int height) {
        verticalBlur.setupFramebuffer(width, height);
        horizontalBlur.setupFramebuffer(width, height);
    }

    @Override
    public final void onProgramReleased() {
        verticalBlur.destroy();
        horizontalBlur.destroy();
    }
}
