package com.mc.videokit.kit.record.console;

/**
 * 在拍摄器初始化成功后执行回调函数返回此对象
 */
public interface MCCameraRecorderConsole {

    /**
     * 操作摄像头
     */
    MCCameraRecorderCameraConsole camera();

    /**
     * 操作滤镜
     */
    MCCameraRecorderFilterConsole filter();

    /**
     * 录制视频
     */
    MCCameraRecorderRecordConsole record();

    /**
     * 操作视频源
     */
    MCCameraRecorderVideoSourceConsole videoSource();

}
