// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.utils;

/**
 * A 2-component float vector.
 */
public class Float2 {
    public float x;
    public float y;

    public Float2(float v) {
        this(v, v);
    }

    public Float2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
