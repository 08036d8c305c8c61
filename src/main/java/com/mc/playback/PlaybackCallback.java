/*
 * Listener notified when playback starts and when it stops.
 */
package com.mc.playback;

public interface PlaybackCallback {

    void onStart();

    void onStop();
}
