/*
 * Recorder controls: start, stop, and creating a Surface for video input.
 */
package com.mc.videokit.kit.recorder.console;

import android.view.Surface;

public interface MCRecorderConsole {
    void start();

    void stop();

    Surface createVideoInputSurface();
}
