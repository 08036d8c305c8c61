/*
 * Immutable pair of integer width and height, stored as given.
 */
package com.mc.config;

public final class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
