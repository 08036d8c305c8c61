/*
 * Drawing state that can be reset for reuse.
 */
package com.mc.texture3;

import com.mc.effect3.Rect2;
import com.mc.pool.OutputFrame;

public class RenderState implements OutputFrame {
    public int index;
    public boolean dirty;
    public int count;

    public Rect2 region;

    public Rect2 bounds;

    public int top;
    public int left;

    public RenderState() {
        reset();
    }

    /**
     * Leaves count untouched; index -1 means unset, and the constructor calls this, so new
     * instances match reset ones.
     */
    public void reset() {
        this.index = -1;
        this.region = null;
        this.bounds = null;
        this.dirty = false;
        this.left = this.top = 0;
    }
}
