/*
 * Derives a fixed frame duration in microseconds from the configured frame rate and tracks
 * presentation time, frame index and elapsed time, which seek resets.
 */
package com.mc.gl2;

import com.mc.media.VideoConfig;
import com.mc.videokit.utils.MCLogger;

public final class FrameRateController {
    public final long frameDurationUs;
    public long presentationTime;
    public int frameIndex;
    public long elapsedUs;
    public final boolean verbose;

    public FrameRateController(boolean verbose, VideoConfig videoConfig) {
        this.verbose = verbose;

        int frameRate = videoConfig.getFrameRate();
        // 默认就是 25
        if (frameRate <= 0) {
            frameRate = 25;
        }

        // Integer division: 25 fps gives 40000 us, and 30 fps gives 33333 us after truncation.
        frameDurationUs = 1000000L / frameRate;
        elapsedUs = 0L;
        frameIndex = 0;
        presentationTime = 0L;
    }

    public void seek(long position) {
        presentationTime = position;
        // For example, seeking to 100000 us at 40000 us per frame gives frame 2 (truncated from
        // 2.5).
        frameIndex = (int) (position / frameDurationUs);
        elapsedUs = 0L;

        if (this.verbose) {
            MCLogger.v("MCFrameRate", "called seek to frame: frameIndex=" + frameIndex + ",presentationTime=" + position);
        }
    }
}
