/*
 * Controls a running surface pipeline: creates an input surface, binds a sized output surface, and
 * stops the pipeline while writing ending frames from a bitmap.
 */
package com.mc.videokit.kit.pipeline.console;

import android.graphics.Bitmap;
import android.view.Surface;

public interface MCSurfacePipelineConsole {

    Surface createInputSurface(int width, int height);

    void bindOutputSurface(Surface surface, int width, int height);

    void stopPipelineAndWriteEndingFrames(Bitmap lastFrame, long startTime, long duration, boolean recycle);
}
