/*
 * Records each frame's time as the pipeline's current position. It posts the surface-processed
 * callback at most once per minIntervalMs of elapsed time, after dividing elapsed by 1,000,000 and
 * splitting the long into low and high ints for the message. Example: with a last emit at 100 and
 * an interval of 33, a frame at 120 is skipped and one at 133 is posted.
 */
package com.mc.videokit.kit.pipeline;

import com.mc.videokit.kit.pipeline.param.MCSurfacePipelineInitialParams;

public class ThrottledFrameListener implements SurfaceConsumer.FrameTimeListener {

    public final MCSurfacePipeline pipeline;
    public final long minIntervalMs;

    @Override
    public void onFrameAvailable(long presentationTimeNs, long elapsedNs) {

        MCSurfacePipelineInitialParams params = pipeline.initialParams;
        if (params == null) return;

        pipeline.currentPosition = presentationTimeNs;

        long timestamp = elapsedNs / 1000000L;
        if (pipeline.lastEmitTime >= 0 && timestamp - pipeline.lastEmitTime < minIntervalMs) return;
        pipeline.lastEmitTime = timestamp;

        pipeline.callbackQueue.postWithArgs(MCSurfacePipeline.MSG_ON_SURFACE_PROCESSED, params.callback,
                (int) (timestamp & 0x00000000FFFFFFFFL),
                (int) (timestamp >> 32)
        );
    }

    public ThrottledFrameListener(MCSurfacePipeline pipeline, long minIntervalMs) {
        this.pipeline = pipeline;
        this.minIntervalMs = minIntervalMs;
    }
}
