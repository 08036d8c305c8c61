/*
 * Holds a fullscreen sticker animation's frame array, frame count and duration in milliseconds
 * exactly as passed, without checking that the count matches the array length.
 */
package com.mc.videokit.kit.record.sticker.fullscreen;

public final class MCCameraRecorderFullscreenStickerResources {
    public final MCCameraRecorderFullscreenStickerFrame[] frames;
    public final int frameCount;
    public final long durationMillis;

    public MCCameraRecorderFullscreenStickerResources(MCCameraRecorderFullscreenStickerFrame[] frames, int frameCount, long durationMillis) {
        this.frames = frames;
        this.frameCount = frameCount;
        this.durationMillis = durationMillis;
    }
}
