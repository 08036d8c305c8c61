/*
 * Turns each frame-available event of the input SurfaceTexture into a render request on the
 * pipeline's render thread, but only while initialParams is set; the check and the request are
 * both made under pipeline.lock, the same lock the console methods take.
 */
package com.mc.pipeline;

import android.graphics.SurfaceTexture;

import com.mc.videokit.kit.pipeline.MCSurfacePipeline;
import com.mc.videokit.utils.MCLogger;

public class PipelineFrameListener implements SurfaceTexture.OnFrameAvailableListener {

    public final MCSurfacePipeline pipeline;

    public PipelineFrameListener(MCSurfacePipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (pipeline.debugEnabled) {
            MCLogger.v("MCSurfacePipeline", "input surface frame available.");
        }
        pipeline.lock.lock();
        try {
            if (null != pipeline.initialParams) {
                pipeline.renderDispatcher.requestRender(true);
            }
        } finally {
            pipeline.lock.unlock();
        }
    }
}
