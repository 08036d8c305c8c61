/*
 * Hands each preview frame, with its raw bytes, to the FrameCallback held by the source's owner.
 * Configs are read from the controller on every frame, so forwarding stops as soon as closeCamera
 * clears them.
 */
package com.mc.camera3;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.mc.b0.CameraListener;
import com.mc.config.FrameInfo;
import com.mc.config.RenderConfig;
import com.mc.producer.OesFrameProducer;
import com.mc.producer.OesFrameProducer.RendererCallbacks;
import com.mc.render8.FrameSource.FrameCallback;

/**
 * 摄像头预览帧回调
 *  以下条件都满足时才把帧数据交给录制回调：
 *      1、录制回调已配置并开启
 *      2、录制已经开启
 *      3、预览纹理存在
 */
public class CameraPreviewListener implements android.hardware.Camera.PreviewCallback {

    public final CameraController controller;

    public CameraPreviewListener(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        RenderConfig config = controller.cameraConfig;
        FrameInfo previewFrame = controller.previewConfig;
        // Both are null during and after closeCamera, so frames arriving then are dropped.
        if (config != null && previewFrame != null) {
            CameraListener source = config.source;
            if (source != null) {
                // The recorder is assumed to be a RendererCallbacks; any other type throws
                // ClassCastException here.
                com.mc.camera2.CameraController owner = source.getOwner();
                FrameCallback recorder = owner._frameCallback;
                SurfaceTexture surfaceTexture = owner._surfaceTex;
                if (owner._playing && recorder != null) {
                    OesFrameProducer producer = ((RendererCallbacks) recorder).getOwner();
                    if (producer.running && producer.frameReady && surfaceTexture != null) {
                        int width = previewFrame.size.width;
                        int height = previewFrame.size.height;

                        // 旋转 90 或 270 度时交换宽高
                        final int rotation = previewFrame.index;
                        // At 90 or 270 the first size pair is swapped, so 1280 x 720 is passed as
                        // 720, 1280. The second pair keeps the unswapped size, and the rotation is
                        // passed last.
                        if (rotation == 90 || rotation == 270) {
                            recorder.onFrameAvailable(surfaceTexture, height, width, data, width, height, rotation);
                        } else {
                            recorder.onFrameAvailable(surfaceTexture, width, height, data, width, height, rotation);
                        }
                    }
                }
            }
        }
    }
}
