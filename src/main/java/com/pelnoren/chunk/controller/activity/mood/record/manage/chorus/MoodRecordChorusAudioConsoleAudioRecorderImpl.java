/*
 * Adapts a ChorusRecorder to the MoodRecordAudioConsole interface by exposing headset, tuning,
 * guide-vocal, recording, playback and scoring modules as anonymous inner instances, each built
 * once per adapter. Every module method reads the recorder through one shared weak reference. Once
 * release() has run or the recorder is gone, setters do nothing and getters fall back to 0 or
 * false. Volume getters clamp the recorder's values into 0..max, with max taken from EffectUtils,
 * while setters forward values unchanged. The score module hands back the MIDI note array given to
 * the constructor.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.chorus;

import com.pelnoren.audioengine.ChorusRecorder;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.PlayMoodMetronomeCallback;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;

import java.lang.ref.WeakReference;

final class MoodRecordChorusAudioConsoleAudioRecorderImpl implements MoodRecordAudioConsole {

    /**
     * Held weakly so that this adapter does not by itself keep the recorder reachable; each module
     * method calls get() once and treats null as "no recorder".
     */
    private final WeakReference<ChorusRecorder> mRecorderReference;
    /**
     * Stores the caller's array reference without copying it, so later changes the caller makes to
     * the array show up in miniNotes().
     */
    private final MidiNote[] mMidiNote;

    MoodRecordChorusAudioConsoleAudioRecorderImpl(ChorusRecorder recorder, MidiNote[] midiNotes) {
        mRecorderReference = new WeakReference<>(recorder);
        mMidiNote = midiNotes;
    }

    /**
     * After clear(), get() returns null for good, so every module turns into no-ops and zero/false
     * answers; miniNotes() still returns the stored array.
     */
    void release() {
        mRecorderReference.clear();
    }

    private final HeadsetModule mHeadsetModule = new HeadsetModule() {
        @Override
        public void setHeadsetConnectStatus(boolean status) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                recorder.setHeadset(status);
            }
        }

        @Override
        public void switchLoopback(boolean status, boolean success) {
            // The success flag is ignored; only the requested loopback state is passed to the
            // recorder.
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                recorder.setLoopback(status);
            }
        }

        @Override
        public boolean isSupportLoopback() {
            ChorusRecorder recorder = mRecorderReference.get();
            // Reports whether loopback is available, which is separate from isLoopbackOn(); both
            // are false without a recorder.
            return recorder != null && recorder.getEnableLoopback();
        }

        @Override
        public boolean isLoopbackOn() {
            ChorusRecorder recorder = mRecorderReference.get();
            return recorder != null && recorder.getLoopback();
        }
    };

    @Override
    public HeadsetModule headset() {
        return mHeadsetModule;
    }

    private final TuneModule mTuneModule = new TuneModule() {
        @Override
        public int getVoiceVolume() {
            ChorusRecorder recorder = mRecorderReference.get();
            // Clamps the recorder's value into 0..voiceMaxVolume(); for example, a raw 120 with a
            // max of 100 yields 100, and a raw -3 yields 0.
            return recorder == null ? 0 : Math.max(0, Math.min(recorder.getVoiceVolume(), voiceMaxVolume()));
        }

        @Override
        public void setVoiceVolume(int volume) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                // Passes the value through without clamping, so the range check happens only when
                // reading back.
                recorder.setVoiceVolume(volume);
            }
        }

        @Override
        public int voiceDefaultVolume() {
            return EffectUtils.getVoiceVolumeDef();
        }

        @Override
        public int voiceMaxVolume() {
            return EffectUtils.getVoiceVolumeMax();
        }

        @Override
        public int getMusicVolume() {
            ChorusRecorder recorder = mRecorderReference.get();
            // The music volume maps to the recorder's accompaniment volume and is clamped the same
            // way as the voice volume.
            return recorder == null ? 0 : Math.max(0, Math.min(recorder.getAccoVolume(), musicMaxVolume()));
        }

        @Override
        public void setMusicVolume(int volume) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                recorder.setAccoVolume(volume);
            }
        }

        @Override
        public int musicDefaultVolume() {
            return EffectUtils.getAccoVolumeDef();
        }

        @Override
        public int musicMaxVolume() {
            return EffectUtils.getAccoVolumeMax();
        }

        @Override
        public MoodRecordReverberationType[] supportReverberations() {
            // Lists every enum constant, whatever the recorder is or whether it is still present.
            return MoodRecordReverberationType.values();
        }

        @Override
        public int getReverberation() {
            ChorusRecorder recorder = mRecorderReference.get();
            // Returns the recorder's current effect id, which setReverberation sets directly; 0
            // when no recorder.
            return recorder == null ? 0 : recorder.getEffectId();
        }

        @Override
        public void setReverberation(int reverberation) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                recorder.setEffectId(reverberation);
            }
        }

        @Override
        public void setReverberationStrength(int reverberation, int strength) {
            ChorusRecorder recorder = mRecorderReference.get();
            // Strength is applied only when the given id matches the active effect; with effect 3
            // active, a call for effect 2 is silently ignored.
            if (recorder != null && recorder.getEffectId() == reverberation) {
                recorder.setEffectStrength(strength);
            }
        }

        @Override
        public int getReverberationStrength() {
            ChorusRecorder recorder = mRecorderReference.get();
            return recorder == null ? 0 : recorder.getEffectStrength();
        }

        @Override
        public int providePitchDefaultLevel() {
            // The pitch range is fixed at -5..5 with a default of 0, whatever the recorder
            // supports.
            return 0;
        }

        @Override
        public int providePitchMaxLevel() {
            return 5;
        }

        @Override
        public int providePitchMinLevel() {
            return -5;
        }

        @Override
        public int providePitchLevel() {
            ChorusRecorder recorder = mRecorderReference.get();
            return recorder == null ? 0 : recorder.getPitch();
        }

        @Override
        public void setPitchLevel(int level) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                // The level goes to the recorder as given, with no check against the -5..5 bounds
                // above.
                recorder.setPitch(level);
            }
        }

        @Override
        public int getSourceVoiceVolume() {
            ChorusRecorder recorder = mRecorderReference.get();
            // "Source voice" maps to the recorder's chorus volume and is clamped to
            // 0..sourceVoiceMaxVolume().
            return recorder == null ? 0 : Math.max(0, Math.min(recorder.getChorusVolume(), sourceVoiceMaxVolume()));
        }

        @Override
        public void setSourceVoiceVolume(int volume) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                recorder.setChorusVolume(volume);
            }
        }

        @Override
        public int sourceVoiceDefaultVolume() {
            return EffectUtils.getChorusVolumeDef();
        }

        @Override
        public int sourceVoiceMaxVolume() {
            return EffectUtils.getChorusVolumeMax();
        }
    };

    @Override
    public TuneModule tune() {
        return mTuneModule;
    }

    private final OriginalSingModule mOriginalSingModule = new OriginalSingModule() {
        @Override
        public boolean supportOriginalSing() {
            ChorusRecorder recorder = mRecorderReference.get();
            // Guide availability comes entirely from the recorder; false without one.
            return recorder != null && recorder.guideCanOpen();
        }

        @Override
        public void openOriginalSing() {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                recorder.guideOpen();
            }
        }

        @Override
        public void closeOriginalSing() {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                // Smart mode is switched off first and only then is the guide closed, so the
                // recorder's smart flag is not left set after close.
                recorder.guideSetSmartMode(false);
                recorder.guideClose();
            }
        }

        @Override
        public void openOriginalSmartMode() {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                // Only sets the smart flag and does not open the guide; if the guide is closed,
                // getOriginalStatus() still reports 0.
                recorder.guideSetSmartMode(true);
            }
        }

        // 0: closed, 1: open, 2: open in smart mode
        @Override
        public int getOriginalStatus() {
            ChorusRecorder recorder = mRecorderReference.get();
            // A missing recorder and a closed guide both give 0; an open guide gives 2 if smart
            // mode is on, otherwise 1.
            if (recorder == null || !recorder.guideIsOpen()) {
                return 0;
            } else {
                return recorder.guideGetSmartMode() ? 2 : 1;
            }
        }

        @Override
        public void changeOriginalSingVolume(int volume) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                // Forwards the guide volume unchanged; unlike the tune volumes,
                // getOriginalSingVolume() does not clamp it.
                recorder.guideSetVolume(volume);
            }
        }

        @Override
        public int getOriginalSingVolume() {
            ChorusRecorder recorder = mRecorderReference.get();
            return recorder == null ? 0 : recorder.guideGetVolume();
        }

        @Override
        public int originalSingDefaultVolume() {
            return EffectUtils.getGuideVolumeDef();
        }

        @Override
        public int originalSingMaxVolume() {
            return EffectUtils.getGuideVolumeMax();
        }
    };

    @Override
    public OriginalSingModule originalSing() {
        return mOriginalSingModule;
    }

    private final RecordModule mRecordModule = new RecordModule() {
        @Override
        public int getAccompanyFileDuration() {
            ChorusRecorder recorder = mRecorderReference.get();
            // Returns the accompaniment file length in the recorder's own units, or 0 when the
            // recorder is gone.
            return recorder == null ? 0 : recorder.getAccoFileDuration();
        }

        @Override
        public int getRecordedDuration() {
            ChorusRecorder recorder = mRecorderReference.get();
            // Recorded time as reported by the recorder; 0 when no recorder.
            return recorder == null ? 0 : recorder.getRecordTime();
        }
    };

    @Override
    public RecordModule record() {
        return mRecordModule;
    }

    /**
     * Every method of this module leaves the recorder untouched, and both getters report 0f.
     */
    private final PlayModule mPlayModule = new PlayModule() {
        @Override
        public void setMetronomeBPM(float bpm) {

        }

        @Override
        public void setMetronomeNumerator(int numerator) {

        }

        @Override
        public void setMusicInstrumentRate(float rate) {

        }

        @Override
        public float getMetronomeBPM() {
            return 0f;
        }

        @Override
        public float getMusicInstrumentRate() {
            return 0f;
        }

        @Override
        public void openMetronome(PlayMoodMetronomeCallback callback) {

        }

        @Override
        public void closeMetronome() {

        }

        @Override
        public void playChord(String chord) {

        }

        @Override
        public void playChordExtra(String chord) {

        }
    };

    @Override
    public PlayModule play() {
        return mPlayModule;
    }

    private final ScoreModule mScoreModule = new ScoreModule() {
        @Override
        public MidiNote[] miniNotes() {
            // Returns the constructor's array even after release(), since it is held strongly.
            return mMidiNote;
        }

        @Override
        public boolean canScore() {
            ChorusRecorder recorder = mRecorderReference.get();
            // Overall score grading needs both a live recorder and the recorder's own capability
            // flag.
            return recorder != null && recorder.getCanScoreGrade();
        }

        @Override
        public void switchScore(boolean score) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                // Turns score grading on or off without checking canScore() first.
                recorder.setEnableScoreGrade(score);
            }
        }

        @Override
        public boolean canSkill() {
            ChorusRecorder recorder = mRecorderReference.get();
            // Skill grading is reported separately from score grading, through its own recorder
            // flag.
            return recorder != null && recorder.getCanSkillGrade();
        }

        @Override
        public void switchSkill(boolean skill) {
            ChorusRecorder recorder = mRecorderReference.get();
            if (recorder != null) {
                recorder.setEnableSkillGrade(skill);
            }
        }
    };

    @Override
    public ScoreModule score() {
        return mScoreModule;
    }

}
