/*
 * Callbacks the play managers raise on playback changes; onPlayStopped gets false when the track
 * ends by itself.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.manage;

public interface MoodAudioPlayManagerListener {
    void onPlayStarted();
    void onPlayResumed();
    void onPlayPaused();
    void onPlayStopped(boolean notify);
    void onPlayProgressChanged(int millisecond);
}
