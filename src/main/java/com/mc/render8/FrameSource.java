package com.mc.render8;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import com.mc.producer.OesFrameProducer;
import com.mc.render7.FilterChain;

/**
 * configure supplies the producer, the camera texture and the looper on which frame callbacks are
 * delivered.
 */
public interface FrameSource {

    public interface FrameCallback {

        /**
         * A frame reached the texture (camera, player); data is the raw preview image when there
         * is one, with its size and rotation.
         */
        default void onFrameAvailable(SurfaceTexture texture, int width, int height, byte[] data,
                                      int dataWidth, int dataHeight, int rotation) {
        }

        /**
         * A generated frame was drawn into the texture at the given time.
         */
        default void onRender(FilterChain stickers, int textureId, int width, int height, long timestampNs) {
        }
    }

    public void configure(OesFrameProducer capability, Looper frameCallbackLooper, SurfaceTexture cameraTexture, FrameCallback frameCallback);

    public void start();

    public void resume();

    public void pause();

    public void stop();

    public void release();
}
