/*
 * Camera callback that holds its recorder and declares no methods of its own.
 */
package com.mc.videokit.kit.record;

import com.mc.camera2.CameraController.CameraCallback;

public class RecorderHolder implements CameraCallback {

    public final MCCameraRecorder recorder;

    public RecorderHolder(MCCameraRecorder recorder) {
        this.recorder = recorder;
    }
}
