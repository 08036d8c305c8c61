package com.mc.videokit.kit.record.callback;

import com.mc.videokit.kit.record.console.MCCameraRecorderConsole;

/**
 * 可以用于组建一个事件处理器
 */
public interface MCCameraRecorderCallback {

    /**
     * 摄像头拍摄器初始化失败
     *
     * @param errorCode 错误码
     */
    void onInitialFailed(int errorCode);

    /**
     * 摄像头拍摄器初始化成功
     *
     * @param console 可以操作 拍摄、滤镜、拼接素材等
     */
    void onInitialSucceed(MCCameraRecorderConsole console);

    /**
     * 视频源的切换失败
     */
    void onOpenVideoSourceFailed();

    /**
     * 视频源的切换成功
     */
    void onOpenVideoSourceSucceed();

    /**
     * 摄像头被关闭导致拍摄意外停止
     */
    void onUnexpectedStoppedByCameraClosed();

    /**
     * 由于预览页被销毁、切换到后台等原因暂停拍摄
     */
    void onUnexpectedStoppedBySurfaceTextureDestroyed();

}
