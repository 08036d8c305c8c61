/*
 * Callback contract for playback pause, stop, progress and seek, each call carrying a position or
 * time.
 */
package com.mc.listener;

public interface PlaybackListener {

    void onPause(long currentPosition);

    void onStop(long time);

    void onProgress(long currentPosition, int currentIndex, long currentViewDuration);

    void onSeek(long seekPosition);

}
