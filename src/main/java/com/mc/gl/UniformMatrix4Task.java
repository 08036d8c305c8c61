package com.mc.gl;

import android.opengl.GLES20;

/**
 * Uploads a 4x4 matrix uniform of a filter's program; the array is read when the task runs.
 */
public final class UniformMatrix4Task implements Runnable {
    public final GlFilter filter;
    public final int location;
    public final float[] matrix;

    public UniformMatrix4Task(GlFilter filter, int location, float[] matrix) {
        this.filter = filter;
        this.location = location;
        this.matrix = matrix;
    }

    @Override
    public void run() {
        if (filter.initialized) {
            GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
        }
    }
}
