/*
 * Per-frame result a source writes for the renderer: the texture and its size, a transform, an
 * alpha and a valid flag. FrameSource pools these objects, and reset restores the defaults between
 * uses.
 */
package com.mc.frame;

import com.mc.pool.OutputFrame;

public class FrameOutput implements OutputFrame {
    public int textureId;
    public int textureTarget;
    public int width;
    public int height;
    public float scaleX;
    public float scaleY;
    public float rotation;
    public float translateX;
    public float translateY;
    public float alpha;
    public boolean valid;

    public FrameOutput() {
        reset();
    }

    /**
     * Runs from the constructor and on each return to the pool, so a reused output starts invalid,
     * with an identity transform and full alpha.
     */
    public void reset() {
        valid = false;
        textureId = -1;
        scaleX = 1f;
        scaleY = 1f;
        alpha = 1f;
        translateX = 0f;
        translateY = 0f;
        rotation = 0f;
        width = 0;
        height = 0;
    }
}
