/*
 * Holds the camera facing and capture size as three final values set once by the constructor.
 */
package com.mc.videokit.kit.record.param;

/**
 * 摄像头的配置参数
 */
public final class MCCameraRecorderCameraSourceParams {

    /**
     * 是否是后置摄像头
     */
    public final boolean isBackCamera;

    /**
     * 摄像头采集的视频宽度
     */
    public final int cameraCaptureWidth;

    /**
     * 摄像头采集的视频高度
     */
    public final int cameraCaptureHeight;

    /**
     * No checks: any width, height and facing are stored as passed.
     */
    public MCCameraRecorderCameraSourceParams(boolean isBackCamera, int cameraCaptureWidth, int cameraCaptureHeight) {
        this.isBackCamera = isBackCamera;
        this.cameraCaptureWidth = cameraCaptureWidth;
        this.cameraCaptureHeight = cameraCaptureHeight;
    }

}
