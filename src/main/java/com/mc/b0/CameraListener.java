package com.mc.b0;

import android.graphics.SurfaceTexture;

import com.mc.camera2.CameraController;
import com.mc.config.FrameInfo;

/**
 * Events of a camera device: it could not be opened, its preview broke off, or it opened and
 * delivers into the texture with the given preview info. getOwner names the controller the
 * events belong to.
 */
public interface CameraListener {

    void onInitFailed();

    void onPreviewChanged();

    void onCameraOpened(SurfaceTexture surfaceTexture, FrameInfo frameInfo);

    CameraController getOwner();
}
