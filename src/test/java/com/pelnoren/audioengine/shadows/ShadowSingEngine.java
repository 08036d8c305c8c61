// Stand-in for libAudioEngine (a device's native library, not on this machine): SingEngine's
// singing in a room. Given an accompaniment it reports it prepared (its length, from the WAV
// header; 0, a prepare error, for a file it cannot read), then plays it (StandInTake) from the
// start time given for the duration given, reporting the time as it passes and the end through
// NativeProcessManager, as the native engine calls it; nothing is pushed and nothing is scored.
// In a duet's sing modes (its singer's or its partner's) the time is reported as the duet's:
// the task, the singer's and the partner's users (this engine's user and the one it is given),
// whether the words sung now are this side's part (the lyric times given, owner 1) and the time.
package com.pelnoren.audioengine.shadows;

import android.os.Handler;
import android.os.Looper;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.NativeProcessManager;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.audioengine.model.KscTime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = SingEngine.class, isInAndroidSdk = false)
public class ShadowSingEngine {

    private int taskId;
    private int duetUserId;
    private KscTime[] words;
    private boolean playing;
    private final StandInTake take = new StandInTake(new StandInTake.Relays() {
        @Override
        public void recordStart() {
        }

        @Override
        public void timeChanged(int recordTime, int accoTime) {
            AudioEngine.MCLiveMode mode = AudioEngine.instance().getCurrentMode();
            boolean partner = mode == AudioEngine.MCLiveMode.MCLiveModeDuetDeputySing;
            if (words == null || !partner && mode != AudioEngine.MCLiveMode.MCLiveModeDuetAnchorSing) {
                NativeProcessManager.getInstance().singAccoPositionChanged(accoTime);
                return;
            }
            int self = ShadowAudioEngine.selfId();
            KscTime word = wordAt(accoTime);
            ReflectionHelpers.callInstanceMethod(NativeProcessManager.getInstance(), "duetAccoCurrentTimeChanged",
                    ClassParameter.from(int.class, taskId), ClassParameter.from(int.class, partner ? duetUserId : self),
                    ClassParameter.from(int.class, partner ? self : duetUserId), ClassParameter.from(boolean.class, word.owner == 1),
                    ClassParameter.from(boolean.class, word.owner != 1), ClassParameter.from(int.class, accoTime),
                    ClassParameter.from(int.class, word.line));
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
        words = voiceGuide == null || voiceGuide.length == 0 ? null : voiceGuide;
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

    @Implementation
    protected void setDuetUserId(int userId) {
        duetUserId = userId;
    }

    /** The word sung at the time, or the last one before it (the first before the words begin). */
    private KscTime wordAt(int time) {
        KscTime word = words[0];
        for (KscTime next : words) {
            if (next.start <= time) {
                word = next;
            }
        }
        return word;
    }
}
