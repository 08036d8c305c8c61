// Stand-in for libAudioEngine (a device's native library, not on this machine): ChorusRecorder's
// recording (StandInTake, as for AudioRecorder: start, the accompaniment's time, the take of
// silence written to the record and temp files, completion, which the chorus engine also reports
// at the accompaniment's end), reported through the recorder's own relays; no score or skill is
// counted since nothing is sung here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.ChorusRecorder;
import com.pelnoren.audioengine.model.SkillResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = ChorusRecorder.class, isInAndroidSdk = false)
public class ShadowChorusRecorder {

    @RealObject
    private ChorusRecorder recorder;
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
                    recorder.accoTimeChanged(accoTime);
                }

                @Override
                public void accoPlayEnd() {
                    recorder.recordComplete();
                }

                @Override
                public void recordComplete() {
                    recorder.recordComplete();
                }
            });
        }
        return take;
    }

    /** accoFile is played; midiFile and tempFile (as the chorus record manager passes them) get the take. */
    @Implementation
    protected void init(String accoFile, String chorusFile, String lrcFile, String midiFile, String tempFile, boolean savePcm) {
        take().init(accoFile, midiFile, tempFile);
    }

    @Implementation
    protected void setControlTime(int accoStart, int chorusStart, int voiceStart, int stop) {
        take().setControlTime(accoStart, stop);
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
    protected int getDuration() {
        return take().accoEnd();
    }

    @Implementation
    protected boolean seekAcooBackToTime(int accoOff) {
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
