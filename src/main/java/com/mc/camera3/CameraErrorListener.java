/*
 * Reacts to camera errors. An error from the device the controller currently holds calls
 * onPreviewChanged on config.source, when both configs are set, and then closes the controller.
 * Errors from any other device are ignored.
 */
package com.mc.camera3;

import android.hardware.Camera;

import com.mc.b0.CameraListener;
import com.mc.config.FrameInfo;
import com.mc.config.RenderConfig;

/**
 * 摄像头发生错误回调
 */
public class CameraErrorListener implements android.hardware.Camera.ErrorCallback {

    public final CameraController controller;

    public CameraErrorListener(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onError(int error, Camera camera) {
        if (camera == controller.camera) {
            RenderConfig config = controller.cameraConfig;
            FrameInfo previewFrame = controller.previewConfig;
            if (config != null && previewFrame != null) {
                CameraListener callback = config.source;
                if (callback != null) {
                    // 摄像头已经不可用了。
                    callback.onPreviewChanged();
                }
            }

            controller.closeCamera(false);
        }
    }
}
