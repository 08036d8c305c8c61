package com.mc.recorder;

/**
 * How the face tracker treats camera frames: cameraMode (frames come from the camera and are
 * rotated by the device tilt), whether the head pose is detected, and whether the camera is the
 * back one (running).
 */
public final class EncoderOptions {
    public final boolean cameraMode;
    public final boolean poseEnabled;
    public final boolean flipX;
    public final boolean flipY;
    public final float scale;
    public boolean running;

    public EncoderOptions(boolean cameraMode, boolean poseEnabled, boolean flipX, boolean flipY, float scale) {
        this.cameraMode = cameraMode;
        this.poseEnabled = poseEnabled;
        this.flipX = flipX;
        this.flipY = flipY;
        this.scale = scale;
    }
}
