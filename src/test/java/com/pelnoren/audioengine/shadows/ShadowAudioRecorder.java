// Stand-in for libAudioEngine (a device's native library, not on this machine): AudioRecorder's
// recording (StandInTake: start, record and accompaniment times, the accompaniment's end, the
// take of silence written to the vocal file, completion), reported through the recorder's own
// relays; no score or skill is counted since nothing is sung here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.AudioRecorder;
import com.pelnoren.audioengine.model.SkillResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AudioRecorder.class, isInAndroidSdk = false)
public class ShadowAudioRecorder {

    @RealObject
    private AudioRecorder recorder;
    private StandInTake take;

    private StandInTake take() {
        if (take == null) {
            take = new StandInTake(new StandInTake.Relays() {
                @Override
                public void recordStart() {
                    recorder.recordStart();
                }

                @Override
                public void timeChanged(int recordTime, int accoTime) {
                    recorder.recordTimeChanged(recordTime);
                    recorder.accoTimeChanged(accoTime);
                }

                @Override
                public void accoPlayEnd() {
                    recorder.accoPlayEnd();
                }

                @Override
                public void recordComplete() {
                    recorder.recordComplete();
                }
            });
        }
        return take;
    }

    /** accoFile is played, recordFile is the original singer's guide track, vocFile gets the take. */
    @Implementation
    protected void init(String accoFile, String recordFile, String vocFile) {
        take().init(accoFile, vocFile);
    }

    @Implementation
    protected void setControlTime(int start, int stop, int leni, int max) {
        take().setControlTime(start, stop);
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
    protected void pause() {
        take().pause();
    }

    @Implementation
    protected void resume() {
        take().resume();
    }

    @Implementation
    protected boolean isPaused() {
        return take().paused;
    }

    @Implementation
    protected void release() {
        take().release();
    }

    @Implementation
    protected int getRecordTime() {
        return take().recordTime;
    }

    @Implementation
    protected int getAccoCurrentTime() {
        return take().accoTime;
    }

    @Implementation
    protected int getAccoFileDuration() {
        return take().accoLength();
    }

    @Implementation
    protected int getAccoDuration() {
        return take().accoEnd();
    }

    @Implementation
    protected boolean seekAccoBackToTime(int accoOff) {
        take().seek(-1, accoOff);
        return true;
    }

    @Implementation
    protected boolean seekRecordToTime(int recordOffset, int accoOff) {
        take().seek(recordOffset, accoOff);
        return true;
    }

    @Implementation
    protected SkillResult getSkillResult() {
        return new SkillResult();
    }
}
