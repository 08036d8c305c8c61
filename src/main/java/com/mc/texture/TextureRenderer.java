/*
 * Draws a sequence of bitmap frames as a textured quad with OpenGL ES. A FrameSelector picks the
 * current and next frame by time, a BufferCacheQueue supplies the chosen frame's bitmap, and the
 * bitmap is uploaded into one texture that each process call draws. prepare must run with a
 * current GL context before process, which returns early until it has; prepare compiles the shader
 * program and looks up its locations. updateBuffers recomputes the geometry whenever the view or
 * texture size changes. release frees the buffers, texture and program and clears the cache.
 */
package com.mc.texture;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.os.Looper;

import com.mc.cache.BufferCacheQueue;
import com.mc.frames.FrameSelector;
import com.mc.glutil.GlUtils;
import com.mc.transform.FrameBuffer;
import com.mc.mesh.MeshState;
import com.mc.render7.Renderer;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class TextureRenderer implements Renderer {
    public boolean initialized;
    public int viewHeight, viewWidth;
    public int program, textureHeight, textureWidth;

    /**
     * textureId is -1 while no texture exists, and process draws nothing in that state.
     */
    public int textureId, positionAttrib, texCoordAttrib, textureUniform;
    public FloatBuffer positionBuffer, texCoordBuffer;
    public ShortBuffer indexBuffer;

    public final FrameBuffer mesh;
    public final short[] indices;
    /**
     * Two-slot scratch array that the selector fills on each update, holding the current frame in
     * slot 0 and the following one in slot 1.
     */
    public final TextureFrame[] frames;
    public final FrameSelector<TextureFrame> frameSelector;

    /**
     * The frame last uploaded; it is compared by identity to skip uploading the same frame again.
     */
    public TextureFrame currentFrame;
    public final BufferCacheQueue<TextureFrame> frameHandler;

    @Override
    public void release() {
        if (initialized) {
            FloatBuffer pb = positionBuffer;
            positionBuffer = null;
            if (pb != null) {
                ((Buffer) pb).clear();
            }
            FloatBuffer tb = texCoordBuffer;
            texCoordBuffer = null;
            if (tb != null) {
                ((Buffer) tb).clear();
            }
            ShortBuffer ib = indexBuffer;
            indexBuffer = null;
            if (ib != null) {
                ((Buffer) ib).clear();
            }
            // Reset to -1 so process returns before drawing with a deleted texture.
            int tId = textureId;
            textureId = -1;
            if (tId != -1) {
                GlUtils.deleteTexture(tId);
            }

            GLES30.glDeleteProgram(program);
            currentFrame = null;
            frameHandler.clear();
            initialized = false;
        }
    }

    @Override
    public boolean isPrepared() {
        return initialized;
    }

    @Override
    public void prepare() {
        if (!initialized) {
            // updateBuffers also needs a positive texture size, which is set only once a frame has
            // been uploaded.
            if (viewWidth > 0 && viewHeight > 0) {
                updateBuffers();
            }
            // The fragment shader samples at (x, 1 - y), flipping the image vertically.
            program = GlUtils.createProgram("attribute vec4 sv_coordinates;\nattribute vec4 st_coordinates;\nvarying vec2 t_coordinates;\nvoid main() {\n    gl_Position = sv_coordinates;\n    t_coordinates = st_coordinates.xy;\n}",
                    "precision lowp float;\nvarying vec2 t_coordinates;\nuniform sampler2D s_texture;\nvoid main() {\n        vec2 coordinate = vec2(t_coordinates.x, 1.0 - t_coordinates.y);\n        gl_FragColor = texture2D(s_texture, coordinate);\n}");
            positionAttrib = GLES30.glGetAttribLocation(program, "sv_coordinates");
            texCoordAttrib = GLES30.glGetAttribLocation(program, "st_coordinates");
            textureUniform = GLES30.glGetUniformLocation(program, "s_texture");
            initialized = true;
        }
    }

    @Override
    public int process(boolean toFramebuffer, int inputTextureId, int framebuffer, MeshState meshState,
                    long currentTimeMillis, int viewWidth, int viewHeight) {
        if (!initialized) {
            // Returns 2 only on the call where the selection first becomes empty; later empty
            // calls match the null currentFrame and return 1 through the textureId check.
            return 1;
        }
        if (!updateFrame(currentTimeMillis)) {
            return 2;
        }
        if (this.viewWidth != viewWidth || this.viewHeight != viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            if (initialized) {
                updateBuffers();
            }
        }
        if (textureId == -1) {
            return 1;
        }
        GLES30.glUseProgram(program);
        // Stride 0 means tightly packed pairs of floats.
        GLES30.glVertexAttribPointer(positionAttrib, 2, GLES30.GL_FLOAT, false, 2 * 0, positionBuffer);
        GLES30.glEnableVertexAttribArray(positionAttrib);
        GLES30.glVertexAttribPointer(texCoordAttrib, 2, GLES30.GL_FLOAT, false, 2 * 0, texCoordBuffer);
        GLES30.glEnableVertexAttribArray(texCoordAttrib);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(textureUniform, 0);
        // Six indices draw the quad's two triangles from client-side arrays.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, indices.length, GLES30.GL_UNSIGNED_SHORT, indexBuffer);
        GLES30.glDisableVertexAttribArray(positionAttrib);
        GLES30.glDisableVertexAttribArray(texCoordAttrib);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
        return 1;
    }

    public final boolean updateFrame(long currentTimeMillis) {
        // handle frames.
        frameSelector.selectFrames(frames, currentTimeMillis);
        boolean available;
        TextureFrame previous = currentFrame;
        if (frames[0] != previous) {
            currentFrame = null;
            // With no frame selected the texture is deleted, so process stops drawing.
            if (frames[0] == null) {
                int oId = textureId;
                textureId = -1;
                if (oId != -1) {
                    GlUtils.deleteTexture(oId);
                }
                available = false;
            } else {
                TextureFrame next = frameHandler.takeResource(frames[0], frames[1]);
                // If no resource comes back or its bitmap is gone, currentFrame stays null and the
                // old texture remains, so the next call retries the upload while the previous
                // image is still drawn.
                if (next != null) {
                    // create texture.
                    Bitmap bitmap = next.bitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        textureId = GlUtils.loadTexture(bitmap, textureId);
                        indexBuffer = GlUtils.createShortBuffer(indices);
                        // The resource is released once its pixels are in the texture;
                        // currentFrame keeps it only for the identity check.
                        next.release();
                        currentFrame = next;
                        // A new bitmap size changes how the texture fits the view, so the geometry
                        // is recomputed.
                        if (textureWidth != width || textureHeight != height) {
                            textureWidth = width;
                            textureHeight = height;
                            if (initialized) {
                                updateBuffers();
                            }
                        }
                    }
                }
                available = true;
            }
        } else {
            available = true;
        }
        frames[0] = null;
        frames[1] = null;
        return available;
    }

    public final void updateBuffers() {
        // The -1 starting sizes keep this a no-op until both a view size and an uploaded frame are
        // known.
        if (textureWidth > 0 && textureHeight > 0 &&
                viewWidth > 0 && viewHeight > 0) {
            // Recompute vertex and texture coordinates for the current texture and view sizes.
            mesh.computeScaleTexCoords(1, textureWidth, textureHeight, viewWidth, viewHeight);
            // Buffers are allocated once and then refilled in place; position(0) rewinds after put
            // so GL reads from the start.
            if (positionBuffer == null) {
                positionBuffer = GlUtils.createFloatBuffer(mesh.vertices);
            } else {
                ((Buffer) positionBuffer).clear();
                ((Buffer) positionBuffer.put(mesh.vertices)).position(0);
            }
            if (texCoordBuffer == null) {
                texCoordBuffer = GlUtils.createFloatBuffer(mesh.texCoords);
            } else {
                ((Buffer) texCoordBuffer).clear();
                ((Buffer) texCoordBuffer.put(mesh.texCoords)).position(0);
            }
        }
    }

    public TextureRenderer(Looper looper, TextureFrame[] frames, int frameSelectMode, long frameInterval) {
        this.frameHandler = new BufferCacheQueue<>(looper);
        this.frameSelector = new FrameSelector<>(frames, frameSelectMode, frameInterval);
        this.frames = new TextureFrame[2];
        this.mesh = new FrameBuffer();
        // Starting at -1 keeps updateBuffers idle and marks that no texture exists yet.
        this.viewHeight = this.viewWidth =
                this.textureWidth = this.textureHeight =
                        this.textureId = -1;
        // Vertices 1 and 2 are shared, so triangles (0,1,2) and (2,1,3) form the quad.
        this.indices = new short[]{
                (short) 0, (short) 1, (short) 2,
                (short) 2, (short) 1, (short) 3
        };
    }
}
