package com.mc.videokit.kit.record.console;

/**
 * 操作相机
 */
public interface MCCameraRecorderCameraConsole {

    /**
     * 打开摄像头<br/>
     * 在摄像头已经打开的情况下重复执行该操作无效
     */
    void openCamera();

    /**
     * 关闭摄像头
     */
    void closeCamera();

    /**
     * 摄像头是否已打开
     */
    boolean isCameraOpened();

    /**
     * 是否允许切换摄像头
     */
    boolean provideCanSwitchCamera();

    /**
     * 切换前后摄像头
     */
    void switchCamera();

    /**
     * 是否正在使用后置摄像头
     */
    boolean isUsingBackgroundCamera();

}
