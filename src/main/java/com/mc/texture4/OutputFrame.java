package com.mc.texture4;

public final class OutputFrame implements com.mc.pool.OutputFrame {
    // The video/image width.
    public int width;

    // The video/image height.
    public int height;

    // The texture identifier.
    public int textureId;

    // The 4x4 transform matrix.
    // Builds this from updateTexImage.
    // Available if the elements data type is video.
    public float[] transformMatrix;

    // The output data element is ready.
    public boolean ready;

    public OutputFrame() {
        reset();
    }

    public void reset() {
        width = 0;
        height = 0;
        textureId = -1;
        ready = false;
        transformMatrix = null;
    }
}
