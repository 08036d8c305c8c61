/*
 * Defines the callback contract BeautyStep drives: prepare when not prepared, process on each
 * frame and return 2 when done, then release if prepared.
 */
package com.mc.filter4;

import com.mc.mesh.MeshState;

public interface Effect {

    void prepare();

    int process(boolean toFramebuffer, int textureId, int framebuffer, MeshState mesh, long timestamp, int width, int height);

    void release();

    boolean isPrepared();
}
