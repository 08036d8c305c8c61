/*
 * Exposes a camera controller to the recorder's camera console through a weak reference, so this
 * object does not keep the controller alive. Each query reads the controller's fields and each
 * command forwards to it; once the controller is collected, queries return false and commands do
 * nothing.
 */
package com.mc.facefilter;

import com.mc.camera2.CameraController;
import com.mc.videokit.kit.record.console.MCCameraRecorderCameraConsole;

import java.lang.ref.WeakReference;

public final class CameraConsoleImpl implements MCCameraRecorderCameraConsole
{
    @Override
    public boolean isCameraOpened() {
        CameraController cameraController = this.cameraRef.get();
        return cameraController != null
                && cameraController._running;
    }

    @Override
    public boolean isUsingBackgroundCamera() {
        CameraController cameraController = this.cameraRef.get();
        // The back camera counts as in use whenever the controller is not mirrored.
        return cameraController != null
                && !cameraController._mirror;
    }

    @Override
    public void closeCamera() {
        CameraController cameraController = this.cameraRef.get();
        if (cameraController != null) {
            // Closing pauses frame delivery rather than releasing the controller, and openCamera
            // resumes it.
            cameraController.pauseFrames();
        }
    }

    @Override
    public void openCamera() {
        CameraController cameraController = this.cameraRef.get();
        if (cameraController != null) {
            cameraController.resumeFrames();
        }
    }

    @Override
    public boolean provideCanSwitchCamera() {
        CameraController cameraController = this.cameraRef.get();
        return cameraController != null
                && cameraController._camera.controller.hasFrontCamera;
    }

    @Override
    public void switchCamera() {
        CameraController cameraController = this.cameraRef.get();
        if (cameraController != null) {
            //切换镜像状态
            cameraController._mirror = !cameraController._mirror;
            //相机已打开时通知帧循环
            if (cameraController._running) {
                // Message 2 is sent only while running, so switching a stopped camera just flips
                // the mirror flag.
                cameraController._frameHandler.sendEmpty(2);
            }
        }
    }


    public final WeakReference<CameraController> cameraRef;
    /**
     * Only a weak reference is kept, so something else must hold the controller strongly for this
     * console to work.
     */
    public CameraConsoleImpl(CameraController cameraController) {cameraRef = new WeakReference<>(cameraController);}
}
