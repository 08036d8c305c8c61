/*
 * Wraps one BeatRecorder, hands out a fresh audio console on each practice or record init, and
 * relays the recorder's events to a RecorderListener. Callers run initPractise or initRecord
 * first, then start and stop. Each init begins with release, which detaches the recorder listener,
 * stops and releases the recorder and the console, and clears pending posts. Progress ticks go
 * straight to the listener with the stored duration. Completion posts a type-2 stop onto the main
 * looper, and loop notifications go to the metronome callback held by the current console.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnoren.audioengine.BeatRecorder;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.PlayMoodMetronomeCallback;

public final class PlayMoodRecordManager {

    /**
     * Bound to the main looper, so stops triggered by completion run on the main thread; release
     * empties it of every queued post.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BeatRecorder mCore;
    private final BeatRecorder.BeatRecorderListener mCoreListener;

    private RecorderListener mListener;
    private MoodRecordAudioConsoleBeatRecorderImpl mAudioConsole;
    /**
     * Sent as the total in every progress update; only initRecord sets it.
     */
    private int mCurrentDuration;

    public PlayMoodRecordManager(Context context) {
        mCore = new BeatRecorder(context);
        mAudioConsole = new MoodRecordAudioConsoleBeatRecorderImpl(mCore);
        mCoreListener = new BeatRecorder.BeatRecorderListener() {
            @Override
            public void onRecordTimeChanged(int recordTime) {
                if (mListener != null) {
                    mListener.onRecordProgressChanged(recordTime, mCurrentDuration);
                }
            }

            @Override
            public void onRecordComplete() {
                // stop type 2: recording reached its duration
                mHandler.post(() -> stop(2, true));
            }

            @Override
            public void onLoopNotify() {
                // Read at call time, so the console built by the latest init is used, not the one
                // built in the constructor.
                PlayMoodMetronomeCallback callback = mAudioConsole.mPlayMoodMetronomeCallback;
                if (callback != null) {
                    callback.onNextRound();
                }
            }
        };
    }

    public MoodRecordAudioConsole initPractise() {
        release();
        mAudioConsole = new MoodRecordAudioConsoleBeatRecorderImpl(mCore);
        mCore.initRecordTypeChord("", "");
        mCore.setRecordDuration(0);
        mCore.setListener(mCoreListener);

        return mAudioConsole;
    }

    public void initRecord(String songName, String singerName, int duration, RecorderListener listener) {
        release();
        mAudioConsole = new MoodRecordAudioConsoleBeatRecorderImpl(mCore);
        mCore.initRecordTypeChord(songName, singerName);
        mCore.setRecordDuration(duration);
        mCore.setListener(mCoreListener);

        mListener = listener;
        mCurrentDuration = duration;
        if (mListener != null) {
            mListener.onInitFinished(mAudioConsole);
        }
    }

    public void release() {
        // Detached before stop and release, so no recorder callback that arrives during teardown
        // reaches the listener or posts another stop.
        mCore.setListener(null);
        mCore.stop();
        mCore.release();
        mAudioConsole.release();

        // Drops a stop already posted by onRecordComplete, so it cannot fire during the next
        // session.
        mHandler.removeCallbacksAndMessages(null);

        if (mListener != null) {
            mListener.onReleased();
        }
    }

    public void start() {
        mCore.start();

        if (mListener != null) {
            mListener.onRecordStarted();
        }
    }

    public void stop(int type, boolean notify) {
        mCore.stop();

        if (mListener != null) {
            mListener.onRecordStopped(type, notify);
        }
    }

    public interface RecorderListener {
        void onInitFinished(MoodRecordAudioConsole console);

        void onReleased();

        void onRecordStarted();

        void onRecordProgressChanged(int recordTime, int totalTime);

        void onRecordStopped(int type, boolean notify);
    }

}
