package com.mc.glutil;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.mc.videokit.utils.MCLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL helpers of the kit: programs, textures, buffer objects and direct buffers. Texture
 * helpers that take an old id reuse it when it is valid (-1 means none) and return the id in use.
 */
public final class GlUtils {

    public static final String TAG = "MCGl";

    private GlUtils() {
    }

    /* ============================ state ============================ */

    public static void initGl() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    public static void setupGlState() {
        initGl();
    }

    public static void setupSampler() {
        initGl();
    }

    public static void setupViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void clearViewport(int width, int height) {
        setupViewport(width, height);
    }

    /**
     * Logs every pending GL error; returns whether there was none.
     */
    public static boolean checkGlError() {
        boolean ok = true;
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            MCLogger.e(TAG, "gl error: 0x" + Integer.toHexString(error));
            ok = false;
        }
        return ok;
    }

    public static boolean checkError() {
        return checkGlError();
    }

    /* ============================ programs ============================ */

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            MCLogger.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns the linked program, or 0 when a shader does not compile or the program does not link.
     */
    public static int createProgram(String vertexShader, String fragmentShader) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fragment == 0) {
            GLES20.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertex);
            GLES20.glAttachShader(program, fragment);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                MCLogger.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    public static int createProgram2(String vertexShader, String fragmentShader) {
        return createProgram(vertexShader, fragmentShader);
    }

    /* ============================ textures ============================ */

    private static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return ids[0];
    }

    public static int createTexture() {
        return createTexture(GLES20.GL_TEXTURE_2D);
    }

    public static int createOesTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * An empty RGBA texture of the given size.
     */
    public static int createTexture(int width, int height) {
        int id = createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return id;
    }

    public static int createTexture(Bitmap bitmap) {
        return loadTexture(bitmap, -1);
    }

    /**
     * Uploads the bitmap into textureId, or into a new texture when textureId is -1. Returns -1
     * for a missing or recycled bitmap.
     */
    public static int loadTexture(Bitmap bitmap, int textureId) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int id = textureId == -1 ? createTexture(GLES20.GL_TEXTURE_2D) : textureId;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return id;
    }

    public static int loadBitmapTexture(Bitmap bitmap) {
        return loadTexture(bitmap, -1);
    }

    public static int loadBitmapTexture(Bitmap bitmap, int textureId) {
        return loadTexture(bitmap, textureId);
    }

    public static int updateTexture(Bitmap bitmap, int textureId) {
        return loadTexture(bitmap, textureId);
    }

    public static int uploadTexture(Bitmap bitmap, int textureId) {
        return loadTexture(bitmap, textureId);
    }

    public static int uploadBitmapToTexture(Bitmap bitmap, int textureId) {
        return loadTexture(bitmap, textureId);
    }

    public static void deleteTexture(int textureId) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /**
     * Binds a 2D texture to a texture unit and points the sampler uniform at it.
     */
    public static void bindTexture(int location, int textureId, int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(location, unit);
    }

    /* ============================ buffer objects ============================ */

    public static int createBuffer() {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        return ids[0];
    }

    public static int createBufferObject() {
        return createBuffer();
    }

    public static int genBuffer() {
        return createBuffer();
    }

    public static int generateBuffer() {
        return createBuffer();
    }

    public static void uploadBuffer(int bufferId, FloatBuffer data) {
        data.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.capacity() * 4, data, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public static void bindBufferData(int bufferId, FloatBuffer data) {
        uploadBuffer(bufferId, data);
    }

    public static void uploadFloatData(int bufferId, float[] data) {
        uploadBuffer(bufferId, createFloatBuffer(data));
    }

    public static void uploadVertexArray(int bufferId, float[] data) {
        uploadFloatData(bufferId, data);
    }

    /**
     * Rewrites a buffer that changes often.
     */
    public static void updateBuffer(int bufferId, float[] data) {
        FloatBuffer buffer = createFloatBuffer(data);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, buffer, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public static void uploadIndexData(int bufferId, ShortBuffer data) {
        data.position(0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, data.capacity() * 2, data, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /* ============================ direct buffers ============================ */

    public static FloatBuffer createFloatBuffer(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static FloatBuffer createFloatBuffer(float[] data) {
        FloatBuffer buffer = createFloatBuffer(data.length);
        buffer.put(data).position(0);
        return buffer;
    }

    public static FloatBuffer createBuffer(float[] data) {
        return createFloatBuffer(data);
    }

    public static FloatBuffer toFloatBuffer(float[] data) {
        return createFloatBuffer(data);
    }

    public static ShortBuffer createShortBuffer(short[] data) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public static ShortBuffer toShortBuffer(short[] data) {
        return createShortBuffer(data);
    }
}
