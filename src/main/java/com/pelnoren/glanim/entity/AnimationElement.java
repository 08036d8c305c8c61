package com.pelnoren.glanim.entity;

/**
 * One animated element: key names the texture (the index of its ElementTextureBuilder); it lives
 * durationTimeMillis from the moment the render thread receives it.
 */
public abstract class AnimationElement {
    public final int key;
    public long durationTimeMillis;
    public long startTimeMillis = -1;

    public AnimationElement(int key) {
        this.key = key;
    }
}
