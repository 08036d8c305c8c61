/*
 * Holds a plane face sticker animation's frame array, frame count and duration in milliseconds
 * exactly as passed, with no check between the count and the array length.
 */
package com.mc.videokit.kit.record.sticker.plane;

public final class MCCameraRecorderPlaneFaceStickerResources {
    public final MCCameraRecorderPlaneFaceStickerFrame[] frames;
    public final int frameCount;
    public final long durationMillis;

    public MCCameraRecorderPlaneFaceStickerResources(MCCameraRecorderPlaneFaceStickerFrame[] frames, int frameCount, long durationMillis) {
        this.frames = frames;
        this.frameCount = frameCount;
        this.durationMillis = durationMillis;
    }
}
