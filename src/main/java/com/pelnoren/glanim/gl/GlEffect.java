/*
 * Base class for GL effects. Subclasses supply init, release and drawBitmap, and they get shared
 * helpers to compile shaders and link them into a program. linkProgram calls compileShader for
 * each stage and returns 0 on any compile or link failure, so callers test for 0 instead of
 * catching exceptions. Both helpers need a GL context that is current on the calling thread.
 */
package com.pelnoren.glanim.gl;

import android.graphics.Bitmap;
import android.opengl.GLES30;

public abstract class GlEffect
{
    public abstract void init();

    public abstract void release();

    public abstract void drawBitmap(Bitmap bitmap, int width, int height);

    /**
     * Reads one pending GL error flag via glGetError, which also clears that flag.
     */
    public final void checkGlError(String op)
    {
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            Integer.toHexString(error);
        }
    }

    /**
     * Returns the new shader handle, or 0 after deleting the shader when compilation fails.
     */
    public final int compileShader(int shaderType, String source)
    {
        int shader = GLES30.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES30.glGetShaderInfoLog(shader);
            GLES30.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public final int linkProgram(String vertexSource, String fragmentSource)
    {
        int vertexShader = compileShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        // The already compiled vertex shader is deleted before returning here.
        if (fragmentShader == 0) {
            GLES30.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES30.glCreateProgram();
        checkGlError("glCreateProgram");

        GLES30.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");

        GLES30.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");

        GLES30.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);
        // On link failure the program is deleted and 0 is returned, but the shaders below are
        // still detached and deleted.
        if (linkStatus[0] != GLES30.GL_TRUE) {
            GLES30.glGetProgramInfoLog(program);
            GLES30.glDeleteProgram(program);
            program = 0;
        }

        // Shaders can be deleted once linking has run, since the program keeps the compiled code;
        // this step runs on both the success and the failure path.
        if (vertexShader > 0) {
            GLES30.glDetachShader(program, vertexShader);
            GLES30.glDeleteShader(vertexShader);
        }

        if (fragmentShader > 0) {
            GLES30.glDetachShader(program, fragmentShader);
            GLES30.glDeleteShader(fragmentShader);
        }

        return program;
    }
}
