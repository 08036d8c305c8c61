/*
 * Groups one CameraController with a session's Looper and RenderConfig; only the controller is
 * created here.
 */
package com.mc.camera3;

import android.os.Looper;

import com.mc.config.RenderConfig;

/**
 * 摄像头会话
 */
public final class CameraSession {

    public Looper looper;
    public final CameraController controller;
    public RenderConfig cameraConfig;

    public CameraSession() {
        this.controller = new CameraController();
    }
}
