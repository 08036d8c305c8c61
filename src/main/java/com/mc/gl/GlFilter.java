package com.mc.gl;

import android.opengl.GLES20;
import android.util.SparseArray;

import com.mc.glutil.GlUtils;

import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the kit's GL filters: one program built from a vertex and a fragment shader that draws
 * the input texture as a quad, either to the current surface (processFrame) or into the filter's
 * own framebuffer (applyFilter, processBuffers, drawToTexture), which then yields a texture id.
 * <p>
 * The display size is the size of the input texture, the frame size the size of the viewport
 * used when drawing to the surface, and the framebuffer size the size of the offscreen target.
 * Subclasses hook in through onBooleanSet (program linked, look up uniforms), onProgramChanged
 * (program going away), the size hooks, shouldDraw / onBeforeDraw before the quad is drawn and
 * onFrameDrawn / drawFrame / draw after it. The five hook arguments are: whether the target is
 * the framebuffer, the input texture, the framebuffer id (0 for the surface), and the viewport
 * width and height.
 */
public class GlFilter {

    public final String vertexShader;
    public final String fragmentShader;

    public int programId = -1;
    public int positionLocation = -1;
    public int texCoordLocation = -1;
    public int inputTextureLocation = -1;

    public int displayWidth;
    public int displayHeight;
    public int frameWidth;
    public int frameHeight;

    public int framebufferId = -1;
    public int framebufferTextureId = -1;
    public int framebufferWidth;
    public int framebufferHeight;

    public boolean initialized;

    /**
     * Uniform uploads waiting for the program to be in use, one per location: a later task for
     * the same location replaces the earlier one.
     */
    public final SparseArray<Runnable> pendingTasks = new SparseArray<>();
    public final ReentrantLock taskLock = new ReentrantLock();

    public GlFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /* ============================ program ============================ */

    public void initProgram() {
        if (initialized) {
            return;
        }
        programId = GlUtils.createProgram(vertexShader, fragmentShader);
        if (programId <= 0) {
            programId = -1;
            return;
        }
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputTexture");
        initialized = true;
        onBooleanSet(programId, true);
    }

    public void init() {
        initProgram();
    }

    public void destroy() {
        boolean wasInitialized = initialized;
        if (wasInitialized) {
            onProgramChanged(true);
        }
        initialized = false;
        taskLock.lock();
        try {
            pendingTasks.clear();
        } finally {
            taskLock.unlock();
        }
        deleteFramebuffer();
        if (programId != -1) {
            GLES20.glDeleteProgram(programId);
            programId = -1;
        }
    }

    public void release() {
        destroy();
    }

    /* ============================ sizes ============================ */

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        onDisplaySizeChanged(width, height);
    }

    public void setInputSize(int width, int height) {
        setDisplaySize(width, height);
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        onFrameSizeChanged(width, height);
    }

    public void setOutputSize(int width, int height) {
        setFrameSize(width, height);
    }

    /**
     * (Re)creates the offscreen target when the size changes; a non-positive size only drops it.
     */
    public void setupFramebuffer(int width, int height) {
        if (framebufferId != -1 && framebufferWidth == width && framebufferHeight == height) {
            return;
        }
        deleteFramebuffer();
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        framebufferTextureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebufferTextureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, framebufferTextureId, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        framebufferWidth = width;
        framebufferHeight = height;
    }

    public void initFrameBuffer(int width, int height) {
        setupFramebuffer(width, height);
    }

    public void clearFramebuffer() {
        if (framebufferId == -1) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public final void deleteFramebuffer() {
        if (framebufferTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{framebufferTextureId}, 0);
            framebufferTextureId = -1;
        }
        if (framebufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = -1;
        }
        framebufferWidth = 0;
        framebufferHeight = 0;
    }

    /* ============================ drawing ============================ */

    /**
     * Draws to the current surface. Returns whether the quad was drawn.
     */
    public boolean processFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!initialized || textureId == -1) {
            return false;
        }
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        return drawQuad(false, textureId, 0, frameWidth, frameHeight, vertexBuffer, textureBuffer, -1, -1);
    }

    /**
     * Draws into the framebuffer and returns its texture, or the input texture when nothing was
     * drawn.
     */
    public int applyFilter(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!initialized || textureId == -1 || framebufferId == -1) {
            return textureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glViewport(0, 0, framebufferWidth, framebufferHeight);
        boolean drawn = drawQuad(true, textureId, framebufferId, framebufferWidth, framebufferHeight,
                vertexBuffer, textureBuffer, -1, -1);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return drawn ? framebufferTextureId : textureId;
    }

    public int processBuffers(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return applyFilter(textureId, vertexBuffer, textureBuffer);
    }

    public int drawToTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return applyFilter(textureId, vertexBuffer, textureBuffer);
    }

    /**
     * Same as applyFilter, with the quad coordinates taken from vertex buffer objects.
     */
    public int applyFilter(int textureId, int vertexBufferId, int textureBufferId) {
        if (!initialized || textureId == -1 || framebufferId == -1) {
            return textureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glViewport(0, 0, framebufferWidth, framebufferHeight);
        boolean drawn = drawQuad(true, textureId, framebufferId, framebufferWidth, framebufferHeight,
                null, null, vertexBufferId, textureBufferId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return drawn ? framebufferTextureId : textureId;
    }

    public final boolean drawQuad(boolean toFramebuffer, int textureId, int framebuffer, int width, int height,
                                  FloatBuffer vertexBuffer, FloatBuffer textureBuffer,
                                  int vertexBufferId, int textureBufferId) {
        GLES20.glUseProgram(programId);
        runPendingTasks();
        if (!shouldDraw(toFramebuffer, textureId, framebuffer, width, height)) {
            GLES20.glUseProgram(0);
            return false;
        }
        if (vertexBuffer != null) {
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        } else {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
        }
        GLES20.glEnableVertexAttribArray(positionLocation);
        if (textureBuffer != null) {
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        } else {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, textureBufferId);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
        }
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        onBeforeDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), 0);

        onFrameDrawn(toFramebuffer, textureId, framebuffer, width, height);
        drawFrame(toFramebuffer, textureId, framebuffer, width, height);
        draw(toFramebuffer, textureId, framebuffer, width, height);
        GLES20.glUseProgram(0);
        return true;
    }

    /* ============================ uniforms ============================ */

    public final void enqueue(int location, Runnable task) {
        taskLock.lock();
        try {
            pendingTasks.put(location, task);
        } finally {
            taskLock.unlock();
        }
    }

    public final void runPendingTasks() {
        taskLock.lock();
        try {
            for (int i = 0, n = pendingTasks.size(); i < n; i++) {
                Runnable task = pendingTasks.valueAt(i);
                if (task != null) {
                    task.run();
                }
            }
            pendingTasks.clear();
        } finally {
            taskLock.unlock();
        }
    }

    public final void setInt(final int location, final int value) {
        enqueue(location, new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, value);
            }
        });
    }

    public final void setFloat(final int location, final float value) {
        enqueue(location, new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    public final void setVec2(final int location, final float[] value) {
        enqueue(location, new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, value, 0);
            }
        });
    }

    public final void setVec4(final int location, final float[] value) {
        enqueue(location, new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, value, 0);
            }
        });
    }

    /* ============================ hooks ============================ */

    public void onBooleanSet(int program, boolean linked) {
    }

    public void onProgramChanged(boolean released) {
    }

    public void onDisplaySizeChanged(int width, int height) {
    }

    public void onFrameSizeChanged(int width, int height) {
    }

    public boolean shouldDraw(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        return true;
    }

    public void onBeforeDraw() {
    }

    public void onFrameDrawn(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
    }

    public void drawFrame(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
    }

    public void draw(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
    }
}
