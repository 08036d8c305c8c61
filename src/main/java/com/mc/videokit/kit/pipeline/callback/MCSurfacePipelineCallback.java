/*
 * Receives pipeline events: setup success with a console or failure with an error code,
 * processed-surface times, and the start and finish of ending-frame writing.
 */
package com.mc.videokit.kit.pipeline.callback;

import com.mc.videokit.kit.pipeline.console.MCSurfacePipelineConsole;

public interface MCSurfacePipelineCallback {

    void onInitialSucceed(MCSurfacePipelineConsole console);

    void onInitialFailed(int errorCode);

    void onSurfaceProcessed(long time);

    void onEndingFramesWriteStarted();

    void onEndingFramesWriteFinished();
}
