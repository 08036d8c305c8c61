/*
 * Owns one BeatPractise engine, kept reachable by the mCore field, and the console that weakly
 * wraps it. Use it in this order: init(), which initialises the engine and returns the console,
 * then start() and stop(), and finally release(), which frees the engine and then detaches the
 * console.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.play;

import android.content.Context;

import com.pelnoren.audioengine.BeatPractise;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;

/**
 * 伴奏管理器
 */
public final class PlayMoodPracticeManager {
    private final BeatPractise mCore;         //录音引擎
    private final MoodRecordAudioConsoleBeatPractiseImpl mAudioConsole;

    public PlayMoodPracticeManager(Context context) {
        mCore = new BeatPractise(context);
        mAudioConsole = new MoodRecordAudioConsoleBeatPractiseImpl(mCore);
    }

    public MoodRecordAudioConsole init() {
        mCore.init();
        return mAudioConsole;
    }

    public void start() {
        mCore.start();
    }

    public void stop() {
        mCore.stop();
    }

    public void release() {
        mCore.release();
        mAudioConsole.release();
    }
}
