package com.mc.frames;

import android.graphics.Bitmap;

/**
 * Decodes the frames of an animated image one after another.
 */
public interface FrameDecoder {

    /**
     * Supplies the scratch arrays the decoder needs, so they can be reused between images.
     */
    interface BufferProvider {
        byte[] obtainBytes(int capacity);
    }

    int getFrameCount();

    /**
     * Display time of frame index, in milliseconds.
     */
    int getDelay(int index);

    int getCurrentFrameIndex();

    void advance();

    void resetFrameIndex();

    /**
     * Renders the current frame (after advance) onto the image canvas; null when it cannot be
     * decoded.
     */
    Bitmap getNextFrame();
}
