package com.mc.gl;

import android.opengl.GLES20;

/**
 * Uploads a vec3 uniform of a filter's program; the array is read when the task runs.
 */
public final class UniformVec3Task implements Runnable {
    public final GlFilter filter;
    public final int location;
    public final float[] value;

    public UniformVec3Task(GlFilter filter, int location, float[] value) {
        this.filter = filter;
        this.location = location;
        this.value = value;
    }

    @Override
    public void run() {
        if (filter.initialized && value != null) {
            GLES20.glUniform3fv(location, 1, value, 0);
        }
    }
}
