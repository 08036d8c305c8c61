// Stand-in for libAudioEngine (a device's native library, not on this machine): BeatRecorder's
// recording to an instrument (StandInTake, as for AudioRecorder: the recorded time as it passes,
// the end once the recording's duration is reached, and, stopped, the take of silence written to
// the voice and instrument files), reported through the recorder's own relays. The chords played
// are M4A sounds, which are not decoded here; no effect, metronome or loopback is run.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.BeatRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = BeatRecorder.class, isInAndroidSdk = false)
public class ShadowBeatRecorder {

    @RealObject
    private BeatRecorder recorder;
    private StandInTake take;

    private StandInTake take() {
        if (take == null) {
            take = new StandInTake(new StandInTake.Relays() {
                @Override
                public void recordStart() {
                }

                @Override
                public void timeChanged(int recordTime, int accoTime) {
                    recorder.recordTimeChanged(recordTime);
                }

                @Override
                public void accoPlayEnd() {
                    // the recording's duration is reached: the engine ends it
                    recorder.recordComplete();
                }

                @Override
                public void recordComplete() {
                }
            });
        }
        return take;
    }

    /** vocFile gets the voice, keyFile the instrument's track. */
    @Implementation
    protected void initRecordTypeChord(String vocFile, String keyFile) {
        take().init(null, vocFile, keyFile);
    }

    /** The recording ends by itself at duration; 0 records until stopped. */
    @Implementation
    protected void setRecordDuration(int duration) {
        take().setControlTime(0, duration);
    }

    @Implementation
    protected void start() {
        take().start();
    }

    @Implementation
    protected void stop() {
        take().stop();
    }

    @Implementation
    protected void release() {
        take().release();
    }

    @Implementation
    protected int getCurrentTime() {
        return take().recordTime;
    }
}
