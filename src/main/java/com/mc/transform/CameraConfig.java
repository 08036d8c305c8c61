/*
 * Mutable holder for a size, an offset pair and a scale pair, without behaviour.
 */
package com.mc.transform;

public final class CameraConfig {

    public int width;
    public int height;
    public float offsetX;
    public float offsetY;
    public float scaleX;
    public float scaleY;
}
