/*
 * Drives the writing of ending frames. Each frame the consumer reports has offset added to its
 * time. While the shifted time is before endTime, it is stamped on the recorder and another render
 * is requested, so frames keep coming. Once it reaches endTime, the ending-frames-finished
 * callback is posted instead.
 */
package com.mc.videokit.kit.pipeline;

import com.mc.producer2.BitmapProducer;
import com.mc.videokit.kit.pipeline.param.MCSurfacePipelineInitialParams;

public class EndingFrameListener implements SurfaceConsumer.FrameTimeListener {

    public final MCSurfacePipeline pipeline;
    public final long offset;
    public final long endTime;
    public final BitmapProducer recorder;

    @Override
    public void onFrameAvailable(long presentationTimeNs, long elapsedNs) {

        MCSurfacePipelineInitialParams params = pipeline.initialParams;
        // A null initialParams means the pipeline has been released, so the frame is ignored and
        // no further render is requested.
        if (params == null) return;

        presentationTimeNs += offset;

        if (presentationTimeNs < endTime) {
            recorder.timestamp = presentationTimeNs;
            pipeline.renderDispatcher.requestRender(true);
        } else {
            pipeline.callbackQueue.post(MCSurfacePipeline.MSG_ON_ENDING_FRAMES_WRITE_FINISHED, params.callback);
        }
    }

    public EndingFrameListener(MCSurfacePipeline pipeline, long offset, long endTime, BitmapProducer recorder) {
        this.pipeline = pipeline;
        this.offset = offset;
        this.endTime = endTime;
        this.recorder = recorder;
    }
}
