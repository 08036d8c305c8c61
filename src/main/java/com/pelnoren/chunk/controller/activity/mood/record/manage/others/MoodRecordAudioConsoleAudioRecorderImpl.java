/*
 * Adapts an AudioRecorder to the MoodRecordAudioConsole interface by splitting its controls into
 * six module objects, all built once in the constructor and returned by the accessors at the end.
 * Every module method that touches the recorder first reads it from one shared weak reference.
 * When that reference is empty, setters do nothing and getters return 0 or false. Calling
 * release() empties the reference on purpose, so each module falls into that same fallback from
 * then on. The source-voice controls and the whole play module are not wired to the recorder, and
 * the score module hands back the note array given at construction.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.others;

import com.pelnoren.audioengine.AudioRecorder;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.PlayMoodMetronomeCallback;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;

import java.lang.ref.WeakReference;

final class MoodRecordAudioConsoleAudioRecorderImpl implements MoodRecordAudioConsole {

    /**
     * Weak, so this console never keeps the recorder alive; once the recorder is collected or
     * release() runs, get() yields null and every module takes its fallback branch.
     */
    private final WeakReference<AudioRecorder> mRecorderReference;
    /**
     * Stored exactly as passed, null included; miniNotes() later returns this same array, so
     * callers share it with whoever built the console.
     */
    private final MidiNote[] mMidiNotes;

    private final HeadsetModule mHeadsetModule;
    private final TuneModule mTuneModule;
    private final OriginalSingModule mOriginalSingModule;
    private final RecordModule mRecordModule;
    private final PlayModule mPlayModule;
    private final ScoreModule mScoreModule;

    /**
     * The anonymous modules below capture this instance's fields, so they must be created here
     * after both fields are set, and each accessor returns the same module object on every call.
     */
    MoodRecordAudioConsoleAudioRecorderImpl(AudioRecorder recorder, MidiNote[] midiNotes) {
        mRecorderReference = new WeakReference<>(recorder);
        mMidiNotes = midiNotes;

        mHeadsetModule = new HeadsetModule() {
            @Override
            public void setHeadsetConnectStatus(boolean connect) {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.setHeadset(connect);
                }
            }

            @Override
            public void switchLoopback(boolean open, boolean smooth) {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.setLoopback(open);
                }
            }

            @Override
            public boolean isSupportLoopback() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder != null && recorder.getEnableLoopback();
            }

            @Override
            public boolean isLoopbackOn() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder != null && recorder.getLoopback();
            }
        };

        mTuneModule = new TuneModule() {
            @Override
            public int getVoiceVolume() {
                AudioRecorder recorder = mRecorderReference.get();
                // The recorder value is clamped to the range from 0 to voiceMaxVolume(); for
                // example, with a max of 100, a reported 130 comes back as 100 and a reported -5
                // as 0.
                return recorder == null ? 0 : Math.max(0, Math.min(recorder.getVoiceVolume(), voiceMaxVolume()));
            }

            @Override
            public void setVoiceVolume(int volume) {
                AudioRecorder recorder = mRecorderReference.get();
                // Unlike the getter, the setter passes volume through unclamped, so range checks
                // are left to the caller or the recorder.
                if (recorder != null) {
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
                AudioRecorder recorder = mRecorderReference.get();
                // Same clamp as the voice getter, but against musicMaxVolume() and the
                // accompaniment volume.
                return recorder == null ? 0 : Math.max(0, Math.min(recorder.getAccoVolume(), musicMaxVolume()));
            }

            @Override
            public void setMusicVolume(int volume) {
                AudioRecorder recorder = mRecorderReference.get();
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
            public int getSourceVoiceVolume() {
                return 0;
            }

            @Override
            public void setSourceVoiceVolume(int volume) {
                //ignore
            }

            @Override
            public int sourceVoiceDefaultVolume() {
                return 0;
            }

            @Override
            public int sourceVoiceMaxVolume() {
                return 0;
            }

            @Override
            public MoodRecordReverberationType[] supportReverberations() {
                return MoodRecordReverberationType.values();
            }

            @Override
            public int getReverberation() {
                AudioRecorder recorder = mRecorderReference.get();
                // The reverberation is the recorder's effect id as an int, with 0 as the fallback
                // when the recorder is gone.
                return recorder == null ? 0 : recorder.getEffect();
            }

            @Override
            public void setReverberation(int reverberation) {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.setEffect(reverberation);
                }
            }

            @Override
            public void setReverberationStrength(int reverberation, int strength) {
                AudioRecorder recorder = mRecorderReference.get();
                // Strength is applied only if the given reverberation is the effect currently set;
                // for example, with effect 3 active, a call for effect 2 changes nothing, so
                // setReverberation must come first.
                if (recorder != null && recorder.getEffect() == reverberation) {
                    recorder.setEffectStrength(strength);
                }
            }

            @Override
            public int getReverberationStrength() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder == null ? 0 : recorder.getEffectStrength();
            }

            @Override
            public int providePitchLevel() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder == null ? 0 : recorder.getPitch();
            }

            @Override
            public void setPitchLevel(int pitch) {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.setPitch(pitch);
                }
            }

            @Override
            public int providePitchDefaultLevel() {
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
        };

        mOriginalSingModule = new OriginalSingModule() {
            @Override
            public boolean supportOriginalSing() {
                AudioRecorder recorder = mRecorderReference.get();
                // True only when a recorder is present and it says the guide track can be opened.
                return recorder != null && recorder.guideCanOpen();
            }

            @Override
            public void changeOriginalSingVolume(int volume) {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.guideSetVolume(volume);
                }
            }

            @Override
            public int getOriginalSingVolume() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder == null ? 0 : recorder.guideGetVolume();
            }

            @Override
            public void openOriginalSing() {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.guideOpen();
                }
            }

            @Override
            public void closeOriginalSing() {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    // Smart mode is switched off whatever its current value before the guide is
                    // closed, so the guide is never left closed with smart mode still set.
                    recorder.guideSetSmartMode(false); //no care smart mode status
                    recorder.guideClose();
                }
            }

            @Override
            public void openOriginalSmartMode() {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.guideSetSmartMode(true);
                }
            }

            // 0: closed, 1: original sing open, 2: original sing open in smart mode
            @Override
            public int getOriginalStatus() {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder == null) {
                    return 0;
                }
                // The open check comes first, so a smart-mode flag left set while the guide is
                // closed still reports 0.
                if (recorder.guideIsOpen()) {
                    if (recorder.guideGetSmartMode()) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 0;
                }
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

        mRecordModule = new RecordModule() {
            @Override
            public int getAccompanyFileDuration() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder == null ? 0 : recorder.getAccoFileDuration();
            }

            @Override
            public int getRecordedDuration() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder == null ? 0 : recorder.getRecordTime();
            }
        };

        mPlayModule = new PlayModule() {
            // Every play-module method is inert: the getters return 0 and the setters, metronome
            // and chord calls do nothing, and the metronome callback is never invoked.
            @Override
            public float getMusicInstrumentRate() {
                return 0;
            }

            @Override
            public void setMusicInstrumentRate(float rate) {
                //ignore
            }

            @Override
            public void setMetronomeNumerator(int numerator) {
                //ignore
            }

            @Override
            public void openMetronome(PlayMoodMetronomeCallback callback) {
                //ignore
            }

            @Override
            public void closeMetronome() {
                //ignore
            }

            @Override
            public float getMetronomeBPM() {
                return 0;
            }

            @Override
            public void setMetronomeBPM(float bpm) {
                //ignore
            }

            @Override
            public void playChord(String midiString) {
                //ignore
            }

            @Override
            public void playChordExtra(String midiString) {
                //ignore
            }
        };

        mScoreModule = new ScoreModule() {
            @Override
            public MidiNote[] miniNotes() {
                return mMidiNotes;
            }

            @Override
            public boolean canScore() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder != null && recorder.getCanScoreGrade();
            }

            @Override
            public void switchScore(boolean on) {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.setEnableScoreGrade(on);
                }
            }

            @Override
            public boolean canSkill() {
                AudioRecorder recorder = mRecorderReference.get();
                return recorder != null && recorder.getCanSkillGrade();
            }

            @Override
            public void switchSkill(boolean on) {
                AudioRecorder recorder = mRecorderReference.get();
                if (recorder != null) {
                    recorder.setEnableSkillGrade(on);
                }
            }
        };
    }

    /**
     * Only drops this console's link to the recorder; the recorder itself keeps running if held
     * elsewhere, and the modules stay usable but inert, returning 0 or false from then on.
     */
    void release() {
        mRecorderReference.clear();
    }

    @Override
    public HeadsetModule headset() {
        return mHeadsetModule;
    }

    @Override
    public TuneModule tune() {
        return mTuneModule;
    }

    @Override
    public OriginalSingModule originalSing() {
        return mOriginalSingModule;
    }

    @Override
    public RecordModule record() {
        return mRecordModule;
    }

    @Override
    public PlayModule play() {
        return mPlayModule;
    }

    @Override
    public ScoreModule score() {
        return mScoreModule;
    }
}
