/*
 * Draws a texture whose colour is sampled at aTextureCoord and whose alpha is the red channel
 * sampled at textureAlphaCoord in the same texture. Two GL vertex buffers hold normalized
 * coordinates taken from cropRect and overlayRect. They are created when the program links,
 * refilled when the display size changes, and deleted when the program changes. Each draw feeds
 * the overlay buffer to textureAlphaCoord after the target has been cleared to transparent black.
 */
package com.mc.texture3;

import static android.opengl.GLES30.GL_ARRAY_BUFFER;
import static android.opengl.GLES30.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES30.GL_FLOAT;
import static android.opengl.GLES30.glBindBuffer;
import static android.opengl.GLES30.glClear;
import static android.opengl.GLES30.glClearColor;
import static android.opengl.GLES30.glDeleteBuffers;
import static android.opengl.GLES30.glEnableVertexAttribArray;
import static android.opengl.GLES30.glGetAttribLocation;
import static android.opengl.GLES30.glVertexAttribPointer;

import com.mc.effect3.Rect2;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.transform.FrameBuffer;

/**
 * 从纹理的一个区域取颜色，从另一个区域的红色通道取透明度
 */
public final class AlphaBlendFilter extends GlFilter {
    public final FrameBuffer vertexHelper = new FrameBuffer();
    public int viewWidth, viewHeight;
    /**
     * Pixel rectangles relative to viewWidth and viewHeight; a change takes effect only at the
     * next coordinate update, which runs on relink or on a size change.
     */
    public Rect2 cropRect;
    /**
     * -1 means no buffer exists, and the update methods then do nothing.
     */
    public int baseCoordBuffer = -1;
    public int overlayCoordBuffer = -1;
    public int alphaCoordLocation;
    public Rect2 overlayRect;
    /**
     * True only between a successful link and the next program change; resizes refill the buffers
     * only while it is set.
     */
    public boolean buffersReady;

    public AlphaBlendFilter() {
        super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nattribute vec2 textureAlphaCoord;\nvarying vec2 textureCoordinate;\nvarying vec2 textureAlphaCoordinate;\nvoid main() {\n    gl_Position = aPosition;\n    textureCoordinate = aTextureCoord.xy;\n    textureAlphaCoordinate = textureAlphaCoord;\n}",
                "precision mediump float;\nvarying vec2 textureCoordinate;\nvarying vec2 textureAlphaCoordinate;\nuniform sampler2D inputTexture;\nvoid main() {\n    gl_FragColor = vec4(texture2D(inputTexture, textureCoordinate).rgb, texture2D(inputTexture, textureAlphaCoordinate).r);\n}");
    }

    @Override
    public void onBooleanSet(int program, boolean linked) {
        if (linked) {
            // Runs only after a successful link; when linking fails, nothing is created.
            alphaCoordLocation = glGetAttribLocation(program,
                    "textureAlphaCoord");
            baseCoordBuffer = GlUtils.createBuffer();
            overlayCoordBuffer = GlUtils.createBuffer();
            // The buffers must exist before these calls, or the updates do nothing.
            updateBaseCoords();
            updateOverlayCoords();
            buffersReady = true;
        }
    }

    @Override
    public void onProgramChanged(boolean released) {
        // Both buffers are deleted and reset to -1, and buffersReady is cleared, so resizes do not
        // write to deleted buffers. The local variable is reused for the overlay buffer.
        int baseCoordBuffer = this.baseCoordBuffer;
        this.baseCoordBuffer = -1;
        if (baseCoordBuffer != -1) {
            glDeleteBuffers(1, new int[]{baseCoordBuffer}, 0);
        }
        baseCoordBuffer = overlayCoordBuffer;
        overlayCoordBuffer = -1;
        if (baseCoordBuffer != -1) {
            glDeleteBuffers(1, new int[]{baseCoordBuffer}, 0);
        }
        buffersReady = false;
    }

    @Override
    public boolean shouldDraw(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        glBindBuffer(GL_ARRAY_BUFFER, overlayCoordBuffer);
        // Two floats per vertex, tightly packed, read from offset 0 of the overlay buffer.
        glVertexAttribPointer(alphaCoordLocation, 2, GL_FLOAT, false, 0, 0);
        glEnableVertexAttribArray(alphaCoordLocation);
        // The attribute keeps the buffer it was pointed at, so unbinding here frees the binding
        // for other buffer work.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        return true;
    }

    @Override
    public void onBeforeDraw() {
        // Transparent black, so anything left from an earlier frame is cleared to alpha 0.
        glClearColor(0f, 0f, 0f, 0f);
        glClear(GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onDisplaySizeChanged(int width, int height) {
        // Nothing is recomputed when the size is unchanged, even if a rectangle was changed in the
        // meantime.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            if (buffersReady) {
                updateBaseCoords();
                updateOverlayCoords();
            }
        }
    }

    public final void updateOverlayCoords() {
        final int buffer = overlayCoordBuffer;
        if (buffer != -1) {
            final int width = viewWidth;
            final int height = viewHeight;
            final Rect2 rect = overlayRect;
            final float[] coords;
            // A zero size or a missing rectangle falls back to the fixed default coordinates.
            if (width > 0 && height > 0 && rect != null) {
                // 1f * forces float division, where integer division would turn 540/1080 into 0;
                // for example, left 540, top 0, width 540, height 960 in a 1080x1920 view gives
                // left 0.5, top 0, right 1.0, bottom 0.5.
                final float left = (1f * rect.left) / width;
                final float top = (1f * rect.top) / height;
                final float right = (1f * rect.width) / width + left;
                final float bottom = (1f * rect.height) / height + top;
                coords = vertexHelper.setFlippedTexCoords(left, top, right, bottom);
            } else {
                coords = GlConstants.DEFAULT_OVERLAY_COORDS;
            }
            GlUtils.updateBuffer(buffer, coords);
        }
    }
    public final void updateBaseCoords() {
        final int buffer = baseCoordBuffer;
        if (buffer != -1) {
            final int width = viewWidth;
            final int height = viewHeight;
            final Rect2 rect = cropRect;
            final float[] coords;
            // Same mapping as updateOverlayCoords, taken from cropRect instead of overlayRect,
            // with its own default.
            if (width > 0 && height > 0 && rect != null) {
                final float left = (1f * rect.left) / width;
                final float top = (1f * rect.top) / height;
                final float right = (1f * rect.width) / width + left;
                final float bottom = (1f * rect.height) / height + top;
                coords = vertexHelper.setFlippedTexCoords(left, top, right, bottom);
            } else {
                coords = GlConstants.DEFAULT_BASE_COORDS;
            }
            GlUtils.updateBuffer(buffer, coords);
        }
    }
}
