/*
 * Declares playback controls: attach a file source, enable, pause, resume, stop and mute.
 */
package com.mc.control;

import com.mc.source4.FileSource;

public interface PlaybackController {
    void attachSource(FileSource source);

    void setEnabled(boolean enable);

    void pause();

    void resume();

    void stop();

    void setMuted(boolean muted);
}
