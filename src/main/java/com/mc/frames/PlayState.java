package com.mc.frames;

/**
 * Where playback of an animated image stands: the frame last handed out and the time it was
 * asked for.
 */
public final class PlayState {
    public int frameIndex = -1;
    public long lastPts = -1;

    public void reset() {
        frameIndex = -1;
        lastPts = -1;
    }
}
