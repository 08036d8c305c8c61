/*
 * Deferred glUniform1f: stores a location and value and sets that float on whichever program is in
 * use when run.
 */
package com.mc.render7;

import android.opengl.GLES30;

public class UniformFloatSetter implements Runnable{

    public final int location;
    public final float value;

    public UniformFloatSetter(FilterChain chain, int location, float value) {
        this.location = location;
        this.value = value;
    }

    @Override
    public void run() {
        GLES30.glUniform1f(location, value);
    }
}
