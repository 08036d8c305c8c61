/*
 * Recorder events: init success hands over an MCRecorderConsole and failure gives an int code,
 * followed by start, recorded duration in milliseconds, and stop.
 */
package com.mc.videokit.kit.recorder.callback;

import com.mc.videokit.kit.recorder.console.MCRecorderConsole;

public interface MCRecorderCallback {
    void onInitialSucceed(MCRecorderConsole recorderConsole);

    void onInitialFailed(int code);

    void onStarted();

    void onRecorded(long durationMilliseconds);

    void onStopped();
}
