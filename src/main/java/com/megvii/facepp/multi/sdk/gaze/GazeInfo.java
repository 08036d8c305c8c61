package com.megvii.facepp.multi.sdk.gaze;

/**
 * Gaze of one eye: eye centre, gaze vector, head angles and the eye's height-width ratio.
 */
public class GazeInfo {
    private float centerX;
    private float centerY;
    private float vectorX;
    private float vectorY;
    private float vectorZ;
    private float roll;
    private float pitch;
    private float yaw;
    private float hwRatio;

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setVectorX(float vectorX) {
        this.vectorX = vectorX;
    }

    public void setVectorY(float vectorY) {
        this.vectorY = vectorY;
    }

    public void setVectorZ(float vectorZ) {
        this.vectorZ = vectorZ;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setHwRatio(float hwRatio) {
        this.hwRatio = hwRatio;
    }
}
