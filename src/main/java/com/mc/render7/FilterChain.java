/*
 * Draws a list of FrameSource layers with its own textured-quad program. onBooleanSet builds that
 * program once the superclass program links, along with its uniform locations and two vertex
 * buffers, then sets ready. onProgramChanged deletes them, drops queued uniforms and releases
 * initialised sources. Each drawFrame binds the program and runs the queued uniform writes. It
 * rebuilds view and projection when the size changes, then asks each source ready at timestampUs
 * for a FrameOutput and draws it with its own model matrix and alpha.
 */
package com.mc.render7;

import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.SparseArray;

import com.mc.frame.FrameOutput;
import com.mc.frame.FrameSource;
import com.mc.gl.GlFilter;
import com.mc.glutil.GlConstants;
import com.mc.glutil.GlUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Draws each FrameSource as a textured quad with its own sourceProgram, separate from the pass-through
 * shaders handed to the superclass.
 */
public final class FilterChain extends GlFilter {

    /**
     * Drawn in array order each frame; null entries are skipped, and a null or empty array
     * disables drawing.
     */
    public final FrameSource[] filters;

    /**
     * Rebuilt per layer in drawFrame; view and projection are rebuilt only on a size change and
     * keep their contents across relinks.
     */
    public final float[] modelMatrix;
    public final float[] viewMatrix;
    public final float[] projectionMatrix;

    /**
     * -1 until onBooleanSet links it and again after onProgramChanged deletes it; the two buffer
     * ids use the same convention.
     */
    public int sourceProgram;
    public int texCoordBuffer;
    public int positionBuffer;

    /**
     * Starting at 0 makes the first drawFrame with a real size compute view and projection.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Two floats per vertex for both attributes, so an 8-float coordinate array would give
     * vertexCount 4.
     */
    public final int attribCount;
    public final int vertexCount;

    public int positionLocation;
    public int texCoordLocation;

    public int textureLocation;
    public int alphaLocation;

    public int viewLocation;
    public int modelLocation;
    public int projectionLocation;

    /**
     * Last value written to the alpha uniform; drawFrame calls glUniform1f only when a layer's
     * alpha differs from it.
     */
    public float alpha;
    /**
     * Passed to every source's isReadyAt and output calls.
     */
    public long timestampUs;

    // Uniform updates queued by location and applied on the next draw
    public final SparseArray<Runnable> pendingUniforms;
    /**
     * Held around every read and write of pendingUniforms.
     */
    public final ReentrantLock lock;
    /**
     * True only between a linked onBooleanSet and the next onProgramChanged.
     */
    public boolean ready;

    public FilterChain(FrameSource[] filters) {
        super("attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                "precision mediump float;                                   \nvarying vec2 textureCoordinate;                            \nuniform sampler2D inputTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n}                                                          \n");
        this.filters = filters;
        modelMatrix = new float[16];
        viewMatrix = new float[16];
        projectionMatrix = new float[16];
        alpha = 1F;
        viewWidth = viewHeight = 0;
        pendingUniforms = new SparseArray<>();
        lock = new ReentrantLock();
        attribCount = 2;
        vertexCount = GlConstants.POSITION_COORDS.length / attribCount;
        sourceProgram = -1;
        texCoordBuffer = positionBuffer = -1;
    }

    /**
     * The array itself is captured, so the upload sends whatever it holds when drawFrame drains
     * the queue; SparseArray.append replaces an earlier entry for the same location.
     */
    public final void queueMatrixUniform(int location, float[] matrix) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GLES30.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        };
        lock.lock();
        try {
            pendingUniforms.append(location, runnable);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onBooleanSet(int program, boolean linked) {
        if (linked) {
            // Position is projection * view * model * vertex; only xy of the texture coordinate is
            // passed on.
            final String shaderV = "attribute vec4 sv_coordinates;\nattribute vec4 st_coordinates;\nuniform mat4 model;\nuniform mat4 view;\nuniform mat4 projection;\nvarying vec2 t_coordinates;\nvoid main() {\n" + "    gl_Position = projection * view * model * sv_coordinates;\n" + "    t_coordinates = st_coordinates.xy;\n" + "}";
            // Samples with t flipped to 1 - t and scales all four channels, alpha included, by the
            // alpha uniform.
            final String shaderF = "precision lowp float;\nvarying vec2 t_coordinates;\nuniform sampler2D s_texture;\nuniform float alpha;\nvoid main() {\n" + "        vec2 coordinate = vec2(t_coordinates.x, 1.0 - t_coordinates.y);\n" + "        gl_FragColor = texture2D(s_texture, coordinate) * alpha;\n" + "}";
            sourceProgram = GlUtils.createProgram2(shaderV, shaderF);

            positionLocation = GLES30.glGetAttribLocation(sourceProgram, "sv_coordinates");
            texCoordLocation = GLES30.glGetAttribLocation(sourceProgram, "st_coordinates");

            textureLocation = GLES30.glGetUniformLocation(sourceProgram, "s_texture");
            alphaLocation = GLES30.glGetUniformLocation(sourceProgram, "alpha");

            viewLocation = GLES30.glGetUniformLocation(sourceProgram, "view");
            modelLocation = GLES30.glGetUniformLocation(sourceProgram, "model");
            projectionLocation = GLES30.glGetUniformLocation(sourceProgram, "projection");

            // Queued rather than set now, because glUniform applies to the program in use, and
            // sourceProgram is only bound inside drawFrame.
            queueMatrixUniform(viewLocation, viewMatrix);
            queueMatrixUniform(projectionLocation, projectionMatrix);

            // Alpha is queued like the matrices; since the arrays and alpha survive
            // onProgramChanged, a relinked program gets the last values even if the draw size has
            // not changed.
            final int alphaLocation = this.alphaLocation;
            final float value = this.alpha;
            Runnable runnable = new UniformFloatSetter(this, alphaLocation, value);
            lock.lock();
            try {
                pendingUniforms.append(alphaLocation, runnable);
            } finally {
                lock.unlock();
            }

            positionBuffer = GlUtils.createBufferObject();
            GlUtils.uploadVertexArray(positionBuffer, GlConstants.POSITION_COORDS);

            texCoordBuffer = GlUtils.createBufferObject();
            GlUtils.uploadVertexArray(texCoordBuffer, GlConstants.TEXTURE_COORDS);

            ready = true;
        }
    }

    @Override
    public void onProgramChanged(boolean released) {
        // Does nothing when nothing was built, so a repeat call or a call before linking is
        // harmless.
        if (ready) {
            if (positionBuffer != -1) {
                int buffer = positionBuffer;
                positionBuffer = -1;
                GLES30.glDeleteBuffers(1, new int[]{buffer}, 0);
            }
            if (texCoordBuffer != -1) {
                int buffer = texCoordBuffer;
                texCoordBuffer = -1;
                GLES30.glDeleteBuffers(1, new int[]{buffer}, 0);
            }
            GLES30.glDeleteProgram(sourceProgram);
            sourceProgram = -1;

            lock.lock();
            try {
                // Queued entries target locations of the deleted program, so they are discarded;
                // onBooleanSet queues fresh ones.
                pendingUniforms.clear();
            } finally {
                lock.unlock();
            }

            // drawFrame re-initialises each source lazily the next time it is ready.
            for (FrameSource source : filters) {
                if (source != null && source.isInitialed()) {
                    source.release();
                }
            }
            ready = false;
        }
    }

    @Override
    public boolean shouldDraw(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        // Same guards that drawFrame checks before drawing.
        return ready && filters != null && filters.length > 0;
    }

    @Override
    public void drawFrame(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        if (!ready) {
            return;
        }
        if (filters == null || filters.length <= 0) {
            return;
        }
        // glVertexAttribPointer records the buffer bound at call time, so the array buffer can be
        // unbound right after each one.
        GLES30.glUseProgram(sourceProgram);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, positionBuffer);
        GLES30.glVertexAttribPointer(positionLocation, attribCount, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glEnableVertexAttribArray(positionLocation);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, texCoordBuffer);
        GLES30.glVertexAttribPointer(texCoordLocation, attribCount, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glEnableVertexAttribArray(texCoordLocation);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        // Runs after glUseProgram so the uniforms land on sourceProgram. Each queued entry runs once,
        // then the queue is emptied.
        lock.lock();
        try {
            for (int i = 0, size = pendingUniforms.size(); i < size; i++) {
                Runnable runnable = pendingUniforms.valueAt(i);
                if (runnable != null) {
                    runnable.run();
                }
            }
            pendingUniforms.clear();
        } finally {
            lock.unlock();
        }

        // Runs after the queue is drained, so on a size change the fresh matrices override any
        // queued ones.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;

            // The eye sits at z = 1/tan(22.5 deg), about 2.414, with a 45 degree vertical field,
            // so the z = 0 plane spans -1..1 vertically: one unit is viewHeight/2 pixels.
            final float zFar = 100F;
            final double rad = Math.toRadians(45F / 2F);
            final float z = (float) (1F / Math.tan(rad));
            Matrix.setLookAtM(viewMatrix, 0, 0F, 0F, z, 0F, 0F, 0F, 0F, 1F, 0F);
            Matrix.perspectiveM(projectionMatrix, 0, 45F, width / (float) height, 0.1F, zFar);

            GLES30.glUniformMatrix4fv(viewLocation, 1, false, viewMatrix, 0);
            GLES30.glUniformMatrix4fv(projectionLocation, 1, false, projectionMatrix, 0);
        }

        for (FrameSource source : filters) {
            if (source == null) {
                continue;
            }
            // A source not ready now is released if initialised, and is initialised on its first
            // ready frame.
            if (source.isReadyAt(timestampUs)) {
                if (!source.isInitialed()) {
                    source.init();
                }

                // FrameOutputs come from the source's pool; one is created only when the pool is
                // empty, and each is reset and returned whether or not it was valid.
                FrameOutput output = source.pool.poll();
                if (output == null) {
                    output = new FrameOutput();
                }

                source.output(output, timestampUs);

                if (output.valid) {
                    Matrix.setIdentityM(modelMatrix, 0);
                    // Pixels become units via viewHeight: translateX 100 with viewHeight 800 moves
                    // 0.25 units, i.e. 100 pixels; Y is negated so positive translateY moves down.
                    Matrix.translateM(modelMatrix, 0, 2F * output.translateX / viewHeight, -2F * output.translateY / viewHeight, 0F);
                    // Rotating about -z turns positive angles clockwise as seen from the camera.
                    Matrix.rotateM(modelMatrix, 0, output.rotation, 0F, 0F, -1F);

                    // A 200x100 output in an 800-high view gives stretchY 0.125 and stretchX 0.25,
                    // before scaleX and scaleY.
                    float stretchY = 1F * output.height / viewHeight;
                    float stretchX = stretchY * output.width / (float) output.height;
                    Matrix.scaleM(modelMatrix, 0, stretchX * output.scaleX, stretchY * output.scaleY, 1F);

                    if (alpha != output.alpha) {
                        alpha = output.alpha;
                        GLES30.glUniform1f(alphaLocation, alpha);
                    }

                    GLES30.glUniformMatrix4fv(modelLocation, 1, false, modelMatrix, 0);

                    GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                    GLES30.glBindTexture(output.textureTarget, output.textureId);
                    GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_NEAREST);
                    GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
                    // Mipmaps are regenerated on each draw to serve the mipmapped minification
                    // filter set above.
                    GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
                    // Sampler reads unit 0, the one activated above.
                    GLES30.glUniform1i(textureLocation, 0);

                    GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount);

                    GLES30.glBindTexture(output.textureTarget, 0);
                }

                output.reset();
                source.pool.offer(output);
            } else {
                if (source.isInitialed()) {
                    source.release();
                }
            }
        }

        // Unbinds attributes and program so state set here does not carry into later passes.
        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(texCoordLocation);

        GLES30.glUseProgram(0);
    }
}
