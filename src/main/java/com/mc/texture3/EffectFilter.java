/*
 * Draws a set of bitmap layers over the current target as perspective-projected quads, each
 * layer's alpha scaled by the red channel of a sub-rectangle of the input texture. onBooleanSet
 * builds its own program and buffers and marks it ready. draw, gated by shouldDraw, binds them,
 * replays queued uniform uploads and rebuilds view and projection on a size change; for each layer
 * it picks the tile for layerIndex, uploads the bitmap lazily and draws it. onProgramChanged
 * deletes these resources and clears ready.
 */
package com.mc.texture3;

import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.SparseArray;

import com.mc.effect3.EffectFrameItem;
import com.mc.effect3.Rect2;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;
import com.mc.transform.FrameBuffer;

import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

public final class EffectFilter extends GlFilter {
    /**
     * Each non-null entry is cast to BitmapTexture in draw and onProgramChanged; null entries are
     * skipped, and a null or empty array makes shouldDraw false.
     */
    public final GpuResource[] layers;
    public final FrameBuffer coordBuilder;
    public final float[] modelMatrix;
    public final float[] viewMatrix;
    public final float[] projectionMatrix;
    /**
     * Size of the last draw target; starting at 0 forces the first draw to build view and
     * projection, and later draws rebuild them only when w or h change.
     */
    public int viewHeight;
    public int viewWidth;
    /**
     * Matrix uploads queued by uniform location and replayed in draw after glUseProgram, since
     * glUniform needs the program current; pendingLock guards it between setMatrixUniform callers
     * and draw or onProgramChanged.
     */
    public final SparseArray<Runnable> pendingUniforms;
    public final ReentrantLock pendingLock;

    public final int coordsPerVertex;
    public final int vertexCount;

    /**
     * -1 while no program exists; set by onBooleanSet and deleted in onProgramChanged.
     */
    public int programId;
    public int inputTextureId;
    public int positionBufferId;
    public int texCoordBufferId;
    public int dynamicCoordBufferId;
    public int positionLocation;
    public int texCoordLocation;
    public int alphaCoordLocation;
    public int textureLocation;
    public int alphaTextureLocation;
    public int projectionLocation;
    public int viewLocation;
    public int modelLocation;

    public int width;
    public int height;
    /**
     * Tile index passed to getTile for every layer; a layer without a positive-size tile at this
     * index is not drawn.
     */
    public int layerIndex;

    /**
     * True between a linked onBooleanSet and the next onProgramChanged; draw, shouldDraw and the
     * cleanup all check it.
     */
    public boolean ready;
    public int screenControllerEnable;

    /**
     * Frees GL objects only when ready, so a second call does nothing. Each buffer id is reset to
     * -1 before deletion and only real ids are deleted; queued uniforms are dropped because they
     * target the deleted program.
     */
    @Override
    public void onProgramChanged(boolean released) {
        if (ready) {
            int id;
            id = positionBufferId;
            positionBufferId = -1;
            if (id != -1) {
                GLES30.glDeleteBuffers(1, new int[]{id}, 0);
            }

            id = texCoordBufferId;
            texCoordBufferId = -1;
            if (id != -1) {
                GLES30.glDeleteBuffers(1, new int[]{id}, 0);
            }

            id = dynamicCoordBufferId;
            dynamicCoordBufferId = -1;
            if (id != -1) {
                GLES30.glDeleteBuffers(1, new int[]{id}, 0);
            }

            GLES30.glDeleteProgram(programId);
            programId = -1;

            pendingLock.lock();
            try {
                pendingUniforms.clear();
            } finally {
                pendingLock.unlock();
            }

            // Only layers that allocated GPU state release it.
            for (GpuResource layer : layers) {
                if (layer != null && ((BitmapTexture) layer).textureAllocated) {
                    layer.release();
                }
            }

            ready = false;
        }
    }

    /**
     * Same condition draw checks, so callers can skip the pass when not ready or when there are no
     * layers.
     */
    @Override
    public boolean shouldDraw(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        return ready && layers != null && layers.length > 0;
    }

    @Override
    public void draw(boolean toFramebuffer, int textureId, int framebuffer, int w, int h) {
        if (ready) {
            if (layers != null && layers.length > 0) {
                GLES30.glUseProgram(programId);

                // Positions are bound once for all layers; the static texture coordinates are
                // rebound per layer below.
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, positionBufferId);
                GLES30.glVertexAttribPointer(positionLocation, coordsPerVertex, GLES30.GL_FLOAT, false, 0, 0);
                GLES30.glEnableVertexAttribArray(positionLocation);
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, texCoordBufferId);
                GLES30.glVertexAttribPointer(texCoordLocation, coordsPerVertex, GLES30.GL_FLOAT, false, 0, 0);
                GLES30.glEnableVertexAttribArray(texCoordLocation);
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

                // Unit 0 holds the input texture, read as v_texture; its red channel at the
                // per-layer a_coordinates becomes each layer's alpha factor.
                GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, inputTextureId);
                GLES30.glUniform1i(alphaTextureLocation, 0);

                // Replayed while the program is current and then cleared, so each queued upload
                // runs once; a newer setMatrixUniform for the same location replaces an older one
                // because SparseArray keeps one value per key.
                pendingLock.lock();
                try {
                    int n = pendingUniforms.size();
                    Runnable task;
                    for (int i = 0; i < n; i++) {
                        task = pendingUniforms.valueAt(i);
                        if (task != null) {
                            task.run();
                        }
                    }

                    pendingUniforms.clear();
                } finally {
                    pendingLock.unlock();
                }

                // Source-over blending, so layer alpha composites onto the target.
                GLES30.glEnable(GLES30.GL_BLEND);
                GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

                // Only on a size change; after a program rebuild at an unchanged size, view and
                // projection come from the uploads onBooleanSet queued.
                if (this.viewWidth != w || this.viewHeight != h) {
                    this.viewWidth = w;
                    this.viewHeight = h;
                    // With a 45 degree vertical field of view, a camera at z = 1/tan(22.5°) ≈
                    // 2.414 sees the z = 0 plane from y = -1 to 1, so the view height spans 2
                    // units and the width 2·w/h.
                    float z = (float) (1.0f / Math.tan(Math.toRadians(22.5)));
                    Matrix.setLookAtM(viewMatrix, 0, 0, 0, z, 0f, 0f, 0f, 0f, 1f, 0f);
                    Matrix.perspectiveM(projectionMatrix, 0, 45, (float) w / h, 0.1f, 100f);
                    GLES30.glUniformMatrix4fv(viewLocation, 1, false, viewMatrix, 0);
                    GLES30.glUniformMatrix4fv(projectionLocation, 1, false, projectionMatrix, 0);
                }

                boolean dirty;
                RenderState renderState;

                BitmapTexture layer;
                EffectFrameItem frameItem;
                Rect2 region;

                int bufferId;
                FloatBuffer buffer;

                // A layer whose tile has a positive-size renderFrame is drawn; otherwise its GPU
                // state is released if allocated.
                for (GpuResource res : layers) {
                    if (res != null) {
                        layer = (BitmapTexture) res;
                        frameItem = layer.getTile(layerIndex);
                        region = frameItem == null ? null : frameItem.renderFrame;
                        dirty = region != null && region.width > 0 && region.height > 0;
                        if (dirty) {
                            // Allocates the layer's buffer object once and flags it, so later
                            // frames skip this and the release paths know there is something to
                            // free.
                            if (!layer.textureAllocated) {
                                if (!layer.textureAllocated) {
                                    layer.bufferId = GlUtils.createBufferObject();
                                    layer.textureAllocated = true;
                                }
                            }

                            // RenderState objects are pooled per layer: one is taken here and
                            // offered back after drawing.
                            renderState = res.pendingOps.poll();
                            if (renderState == null) {
                                renderState = new RenderState();
                            }

                            frameItem = layer.getTile(layerIndex);

                            if (frameItem != null) {
                                region = frameItem.renderFrame;
                                Rect2 target = frameItem.outputFrame;
                                if (region != null && target != null && region.width > 0 && region.height > 0) {
                                    // textureId -1 means no upload yet: the bitmap is uploaded
                                    // once, unless it is missing or recycled, and its target and
                                    // size are cached on the layer for later frames.
                                    if (layer.textureId == -1) {
                                        if (layer.bitmap != null && !layer.bitmap.isRecycled()) {
                                            layer.textureId = GlUtils.uploadBitmapToTexture(layer.bitmap, layer.textureId);
                                            layer.flags = GLES30.GL_TEXTURE_2D;
                                            renderState.index = layer.textureId;
                                            // count carries the texture target and index the
                                            // texture id for the bind below; left and top carry
                                            // the bitmap width and height.
                                            renderState.count = GLES30.GL_TEXTURE_2D;
                                            renderState.left = layer.bitmap.getWidth();
                                            renderState.top = layer.bitmap.getHeight();
                                            renderState.dirty = true;
                                            layer.width = renderState.left;
                                            layer.height = renderState.top;
                                        }
                                    } else {
                                        renderState.index = layer.textureId;
                                        renderState.count = layer.flags;
                                        renderState.left = layer.width;
                                        renderState.top = layer.height;
                                        renderState.dirty = true;
                                    }

                                    // renderFrame becomes bounds, the on-screen rectangle, and
                                    // outputFrame becomes region, the rectangle read from the
                                    // input texture.
                                    if (renderState.dirty) {
                                        renderState.region = target;
                                        renderState.bounds = region;
                                    }
                                } else {
                                    // A missing or empty rectangle skips drawing this layer, but
                                    // the state still goes back to the pool.
                                    renderState.dirty = false;
                                }
                            }

                            if (renderState.dirty) {
                                Matrix.setIdentityM(modelMatrix, 0);

                                // centre of the target rectangle relative to the view centre, scaled by the view height
                                float tx = (renderState.bounds.left + renderState.bounds.width / 2.0f - viewWidth / 2.0f) * 2.0f / viewHeight;
                                // Example: view 1080x1920 and bounds left 0, top 0, width 1080,
                                // height 960 give tx = (0 + 540 - 540)·2/1920 = 0 and ty = (0 +
                                // 480 - 960)·2/-1920 = 0.5, the centre of the upper half. y is
                                // negated because pixel rows grow downward.
                                float ty = (renderState.bounds.top + renderState.bounds.height / 2.0f - viewHeight / 2.0f) * 2.0f / -viewHeight;
                                Matrix.translateM(modelMatrix, 0, tx, ty, 0);

                                // The bitmap width and height cancel, so sx reduces to
                                // bounds.width / viewHeight and sy to bounds.height / viewHeight;
                                // with the example above, sx = 1080/1920 = 0.5625 and sy =
                                // 960/1920 = 0.5.
                                float sx = 1.0f * renderState.top / viewHeight * renderState.left / renderState.top * (1.0f * renderState.bounds.width / renderState.left);
                                float sy = 1.0f * renderState.top / viewHeight * (1.0f * renderState.bounds.height / renderState.top);
                                Matrix.scaleM(modelMatrix, 0, sx, sy, 1f);

                                GLES30.glUniformMatrix4fv(modelLocation, 1, false, modelMatrix, 0);

                                // Unit 1 holds the layer bitmap, sampled as s_texture at the
                                // static coordinates with y flipped in the shader.
                                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                                GLES30.glBindTexture(renderState.count, renderState.index);
                                GLES30.glUniform1i(textureLocation, 1);

                                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, texCoordBufferId);
                                GLES30.glVertexAttribPointer(texCoordLocation, coordsPerVertex, GLES30.GL_FLOAT, false, 0, 0);
                                GLES30.glEnableVertexAttribArray(texCoordLocation);
                                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

                                // source rectangle in normalized texture coordinates
                                float left = renderState.region.left * 1.0f / width;
                                float top = renderState.region.top * 1.0f / height;
                                // Example: width 1000, height 500 and region left 250, top 100,
                                // width 500, height 200 give left 0.25, top 0.2, right 0.75,
                                // bottom 0.6.
                                float right = renderState.region.width * 1.0f / width + left;
                                float bottom = renderState.region.height * 1.0f / height + top;

                                bufferId = dynamicCoordBufferId;

                                float[] coordsData = coordBuilder.setFlippedTexCoords(left, top, right, bottom);

                                // Refilled for every drawn layer with GL_DYNAMIC_DRAW; the byte
                                // size is the float count times 4 (Float.SIZE / Byte.SIZE).
                                if (bufferId != -1) {
                                    buffer = GlUtils.toFloatBuffer(coordsData);
                                    GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, bufferId);
                                    GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, buffer.capacity() * (Float.SIZE / Byte.SIZE), buffer, GLES30.GL_DYNAMIC_DRAW);
                                    GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
                                    buffer.clear();
                                }

                                // Feeds a_coordinates, the per-layer coordinates into the input
                                // texture that supply the alpha factor.
                                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, dynamicCoordBufferId);
                                GLES30.glVertexAttribPointer(alphaCoordLocation, coordsPerVertex, GLES30.GL_FLOAT, false, 0, 0);
                                GLES30.glEnableVertexAttribArray(alphaCoordLocation);
                                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

                                // vertexCount is the position array length divided by two floats
                                // per vertex.
                                GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount);

                                // Unbinds the layer texture and disables its dynamic attribute, so
                                // the next layer binds its own.
                                GLES30.glBindTexture(renderState.count, 0);
                                GLES30.glDisableVertexAttribArray(alphaCoordLocation);
                            }

                            // Reset and requeued even when nothing was drawn, so the pool doesn't
                            // grow.
                            renderState.reset();

                            res.pendingOps.offer(renderState);
                        } else if (layer.textureAllocated) {
                            res.release();
                        }
                    }
                }

                // Restores blending, unit 0 and the shared attributes, and unbinds the program
                // after all layers.
                GLES30.glDisable(GLES30.GL_BLEND);

                GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

                GLES30.glDisableVertexAttribArray(positionLocation);
                GLES30.glDisableVertexAttribArray(texCoordLocation);
                GLES30.glUseProgram(0);
            }
        }
    }

    /**
     * Only a true linked builds the program, looks up its locations, queues the view and
     * projection uploads and creates the three buffers, after which draw can run.
     */
    @Override
    public void onBooleanSet(int program, boolean linked) {
        if (linked) {
            // The vertex shader places the quad with projection·view·model; the fragment shader
            // takes rgb from s_texture at flipped y and multiplies its alpha by the red of
            // v_texture at a_coordinates.
            programId = GlUtils.createProgram2(
                    /* 顶点着色器 */
                    "attribute vec4 sv_coordinates;\n" +
                            "attribute vec4 st_coordinates;\n" +
                            "attribute vec2 a_coordinates;\n" +
                            "uniform mat4 model;\n" +
                            "uniform mat4 view;\n" +
                            "uniform mat4 projection;\n" +
                            "varying vec2 rgb_coordinates;\n" +
                            "varying vec2 alpha_coordinates;\n" +
                            "void main() {\n" +
                            "    gl_Position = projection * view * model * sv_coordinates;\n" +
                            "    rgb_coordinates = st_coordinates.xy;\n" +
                            "    alpha_coordinates = a_coordinates;\n" +
                            "}",
                    /* 片元着色器 */
                    "precision mediump float;\n" +
                            "varying vec2 rgb_coordinates;\n" +
                            "varying vec2 alpha_coordinates;\n" +
                            "uniform sampler2D s_texture;\n" +
                            "uniform sampler2D v_texture;\n" +
                            "void main() {\n" +
                            "    vec2 coordinate = vec2(rgb_coordinates.x, 1.0 - rgb_coordinates.y);\n" +
                            "    vec4 color = texture2D(s_texture, coordinate);\n" +
                            "    gl_FragColor = vec4(color.rgb, color.a * texture2D(v_texture, alpha_coordinates).r);\n" +
                            "}");

            positionLocation = GLES30.glGetAttribLocation(programId, "sv_coordinates");
            texCoordLocation = GLES30.glGetAttribLocation(programId, "st_coordinates");
            alphaCoordLocation = GLES30.glGetAttribLocation(programId, "a_coordinates");
            textureLocation = GLES30.glGetUniformLocation(programId, "s_texture");
            alphaTextureLocation = GLES30.glGetUniformLocation(programId, "v_texture");
            viewLocation = GLES30.glGetUniformLocation(programId, "view");
            modelLocation = GLES30.glGetUniformLocation(programId, "model");
            projectionLocation = GLES30.glGetUniformLocation(programId, "projection");

            // Queued rather than uploaded, since draw replays them after glUseProgram; the arrays
            // are read at replay time, so a rebuilt program gets the current matrices even when
            // the size check won't fire.
            setMatrixUniform(viewLocation, viewMatrix);
            setMatrixUniform(projectionLocation, projectionMatrix);

            // Positions and static coordinates come from GlConstants; the dynamic buffer is filled
            // per layer in draw.
            positionBufferId = GlUtils.createBufferObject();
            GlUtils.uploadVertexArray(positionBufferId, GlConstants.vertices);
            texCoordBufferId = GlUtils.createBufferObject();
            GlUtils.uploadVertexArray(texCoordBufferId, GlConstants.texCoords);
            dynamicCoordBufferId = GlUtils.createBufferObject();

            ready = true;
        }
    }

    /**
     * Queues an upload of matrix to location for the next draw; the array is read when the task
     * runs, not now, and a newer task for the same location replaces an older one.
     */
    public final void setMatrixUniform(final int location, final float[] matrix) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                GLES30.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        };

        pendingLock.lock();
        try {
            pendingUniforms.append(location, task);
        } finally {
            pendingLock.unlock();
        }
    }

    public EffectFilter(int w, int h, GpuResource[] textures) {
        super(
                "attribute vec4 aPosition;                                  \n"
                        + "attribute vec4 aTextureCoord;                              \n"
                        + "varying vec2 textureCoordinate;                            \n"
                        + "void main() {                                              \n"
                        + "    gl_Position = aPosition;                               \n"
                        + "    textureCoordinate = aTextureCoord.xy;                  \n"
                        + "}                                                          \n",
                /* fragment shader */
                "precision mediump float;                                   \n"
                        + "varying vec2 textureCoordinate;                            \n"
                        + "uniform sampler2D inputTexture;                                \n"
                        + "void main() {                                              \n"
                        + "    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n"
                        + "}                                                          \n");

        // Clamped to at least 1 so the texture-coordinate divisions in draw never divide by zero;
        // 0 becomes 1.
        this.width = Math.max(1, w);
        this.height = Math.max(1, h);
        this.layers = textures;
        this.coordBuilder = new FrameBuffer();
        this.modelMatrix = new float[16];
        this.viewMatrix = new float[16];
        this.projectionMatrix = new float[16];

        viewHeight = 0;
        viewWidth = 0;

        pendingUniforms = new SparseArray<>();
        pendingLock = new ReentrantLock();

        coordsPerVertex = 2;
        vertexCount = GlConstants.vertices.length / coordsPerVertex;

        // -1 marks each id as absent; onProgramChanged checks the buffer ids against it before
        // deleting.
        programId = -1;
        inputTextureId = -1;
        positionBufferId = -1;
        texCoordBufferId = -1;
        dynamicCoordBufferId = -1;
    }


}
