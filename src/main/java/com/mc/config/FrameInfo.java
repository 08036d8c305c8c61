/*
 * Immutable record of a frame's index, its canvas size and whether it is mirrored; size holds the
 * canvasSize argument.
 */
package com.mc.config;

public final class FrameInfo {
    public final int index;
    public final Size size;
    public final boolean mirrored;

    public FrameInfo(int index, int cameraIndex, int clockwise, int facing, Size previewSize, Size canvasSize, boolean mirrored) {
        this.index = index;
        this.size = canvasSize;
        this.mirrored = mirrored;
    }
}
