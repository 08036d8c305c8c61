package com.mc.render8;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import com.mc.producer.OesFrameProducer;

/**
 * configure supplies the producer, the camera texture and the looper on which frame callbacks are
 * delivered.
 */
public interface FrameSource {

    public interface FrameCallback {
    }

    public void configure(OesFrameProducer capability, Looper frameCallbackLooper, SurfaceTexture cameraTexture, FrameCallback frameCallback);

    public void start();

    public void resume();

    public void pause();

    public void stop();

    public void release();
}
