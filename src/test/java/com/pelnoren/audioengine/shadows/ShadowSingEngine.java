// Stand-in for libAudioEngine (a device's native library, not on this machine): SingEngine's
// singing in a room. Given an accompaniment it reports it prepared (its length, from the WAV
// header; 0, a prepare error, for a file it cannot read), then plays it (StandInTake) from the
// start time given for the duration given, reporting the time as it passes and the end through
// NativeProcessManager, as the native engine calls it; nothing is pushed and nothing is scored.
package com.pelnoren.audioengine.shadows;

import android.os.Handler;
import android.os.Looper;

import com.pelnoren.audioengine.NativeProcessManager;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.audioengine.model.KscTime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SingEngine.class, isInAndroidSdk = false)
public class ShadowSingEngine {

    private int taskId;
    private boolean playing;
    private final StandInTake take = new StandInTake(new StandInTake.Relays() {
        @Override
        public void recordStart() {
        }

        @Override
        public void timeChanged(int recordTime, int accoTime) {
            NativeProcessManager.getInstance().singAccoPositionChanged(accoTime);
        }

        @Override
        public void accoPlayEnd() {
            playing = false;
            NativeProcessManager.getInstance().singAccoPlayEnd();
        }

        @Override
        public void recordComplete() {
        }
    });

    /** The room passes the start time and the duration to sing (AudioEngineManager.sing). */
    @Implementation
    protected void setDataSource(String accompanyPath, String guidePath, KscTime[] voiceGuide, int startTime, int duration) {
        take.release();
        playing = false;
        take.init(accompanyPath);
        take.setControlTime(startTime, duration > 0 ? startTime + duration : 0);
        int prepared = take.accoLength() > 0 ? take.accoEnd() - startTime : 0;
        new Handler(Looper.getMainLooper()).post(() -> NativeProcessManager.getInstance().singAccoPrepared(prepared));
    }

    @Implementation
    protected void play() {
        if (take.paused) {
            take.resume();
        } else if (!playing) {
            take.start();
        }
        playing = true;
    }

    @Implementation
    protected void pause() {
        take.pause();
        playing = false;
    }

    @Implementation
    protected void stop() {
        take.stop();
        playing = false;
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected int getCurrentTime() {
        return take.accoTime;
    }

    @Implementation
    protected int getDuration() {
        return take.accoLength();
    }

    @Implementation
    protected int getPlayEndTime() {
        return take.accoEnd();
    }

    @Implementation
    protected int getTaskId() {
        return taskId;
    }

    @Implementation
    protected void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
