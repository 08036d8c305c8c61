/*
 * Adapts a BeatRecorder engine to the MoodRecordAudioConsole interface by building six module
 * objects once in the constructor and returning the same instances from the accessors. The
 * headset, tune, record and play modules forward to the engine for loopback, voice and chord
 * volume, reverberation effect and strength, recorded time, chord rate, metronome and chord files.
 * The original-sing and score modules return fixed values and do nothing, and pitch is kept only
 * in the tune module. Every engine call goes through a weak reference, so after the engine is
 * collected or release() clears it, getters return 0 or false and setters do nothing. The
 * metronome callback is set by openMetronome and cleared by closeMetronome and release.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.play;

import android.text.TextUtils;

import com.pelnoren.audioengine.BeatRecorder;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.PlayMoodMetronomeCallback;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;

import java.lang.ref.WeakReference;

/**
 * Package-private and final; callers work through the MoodRecordAudioConsole accessors.
 */
final class MoodRecordAudioConsoleBeatRecorderImpl implements MoodRecordAudioConsole {
    private final HeadsetModule mHeadsetModule;
    private final TuneModule mTuneModule;
    private final OriginalSingModule mOriginalSingModule;
    private final RecordModule mRecordModule;
    private final PlayModule mPlayModule;
    private final ScoreModule mScordModule;

    /**
     * Does not keep the engine reachable; whoever created the engine must hold it while this
     * console is in use.
     */
    private final WeakReference<BeatRecorder> mRecorderReference;
    /**
     * Has package access; openMetronome stores the callback here, and closeMetronome and release
     * set it back to null.
     */
    PlayMoodMetronomeCallback mPlayMoodMetronomeCallback;

    MoodRecordAudioConsoleBeatRecorderImpl(BeatRecorder beatRecorder) {
        mRecorderReference = new WeakReference<>(beatRecorder);
        // Forwards headset and loopback state to the engine.
        mHeadsetModule = new HeadsetModule() {
            @Override
            public void setHeadsetConnectStatus(boolean hasHeadset) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null) beatRecorder.setHeadset(hasHeadset);
            }

            @Override
            public void switchLoopback(boolean enable, boolean isEnableSupport) {
                // Only enable is passed on; isEnableSupport is not consulted here.
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null) {
                    beatRecorder.setLoopback(enable);
                }
            }

            @Override
            public boolean isSupportLoopback() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // Whether loopback can be used comes from the engine, and is false when the engine
                // is gone.
                return beatRecorder != null && beatRecorder.getEnableLoopback();
            }

            @Override
            public boolean isLoopbackOn() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                return beatRecorder != null && beatRecorder.getLoopback();
            }
        };
        mTuneModule = new TuneModule() {
            private int pitch = 0;

            @Override
            public int getVoiceVolume() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // Clamped to 0..voiceMaxVolume(); if the maximum were 100, an engine value of 130
                // would read as 100 and -5 as 0.
                return beatRecorder != null ? Math.max(0, Math.min(beatRecorder.getVoiceVolume(), voiceMaxVolume())) : 0;
            }

            @Override
            public void setVoiceVolume(int value) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // Passed through unclamped; only the getter bounds it.
                if (beatRecorder != null) beatRecorder.setVoiceVolume(value);
            }

            @Override
            public int voiceDefaultVolume() {
                return EffectUtils.getVoiceVolumeDef();
            }

            @Override
            public int voiceMaxVolume() {
                return EffectUtils.getVoiceVolumeMax();
            }

            // The source voice has a range of 0 to 0 and reads as 0.
            @Override
            public int getSourceVoiceVolume() {
                return 0;
            }

            @Override
            public void setSourceVoiceVolume(int value) {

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
            public int getMusicVolume() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // Clamped to 0..musicMaxVolume() in the same way as the voice volume.
                return beatRecorder != null ?
                        Math.max(0, Math.min(beatRecorder.getChordVolume(), musicMaxVolume())) : 0;
            }

            @Override
            public void setMusicVolume(int value) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null)
                    beatRecorder.setChordVolume(value);
            }

            @Override
            public int musicDefaultVolume() {
                return EffectUtils.getChordVolumeDef();
            }

            @Override
            public int musicMaxVolume() {
                return EffectUtils.getChordVolumeMax();
            }

            @Override
            public MoodRecordReverberationType[] supportReverberations() {
                return MoodRecordReverberationType.values();
            }

            @Override
            public int getReverberation() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                MoodRecordReverberationType reverberationType = MoodRecordReverberationType.defaultReverberation();
                // With the engine present, this is its current effect id. Otherwise it is the
                // default type's engineId, or 0 if no default type is returned.
                return beatRecorder == null ? (reverberationType != null ? reverberationType.engineId : 0) : beatRecorder.getEffectId();
            }

            @Override
            public void setReverberation(int effectId) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null) beatRecorder.setEffectId(effectId);
            }

            @Override
            public int getReverberationStrength() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // 0 when the engine is gone.
                return beatRecorder == null ? 0 : beatRecorder.getEffectStrength();
            }

            @Override
            public void setReverberationStrength(int effectId, int strength) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // Applies the strength only if effectId is the engine's current effect; for
                // example, a strength for effect 3 is dropped while the engine is on effect 5.
                if (beatRecorder != null && beatRecorder.getEffectId() == effectId) {
                    beatRecorder.setEffectStrength(strength);
                }
            }

            // Pitch levels run from 0 to 12 with a default of 0.
            @Override
            public int providePitchMinLevel() {
                return 0;
            }

            @Override
            public int providePitchDefaultLevel() {
                return 0;
            }

            @Override
            public int providePitchMaxLevel() {
                return 12;
            }

            @Override
            public int providePitchLevel() {
                // The value is stored only in this module and is not sent to the engine;
                // setPitchLevel accepts any int.
                return pitch;
            }

            @Override
            public void setPitchLevel(int level) {
                pitch = level;
            }
        };
        // Original singing is reported as unsupported, its volumes and status read as 0, and its
        // switches do nothing.
        mOriginalSingModule = new OriginalSingModule() {
            @Override
            public boolean supportOriginalSing() {
                return false;
            }

            @Override
            public int originalSingDefaultVolume() {
                return 0;
            }

            @Override
            public int originalSingMaxVolume() {
                return 0;
            }

            @Override
            public int getOriginalSingVolume() {
                return 0;
            }

            @Override
            public int getOriginalStatus() {
                return 0;
            }

            @Override
            public void openOriginalSing() {

            }

            @Override
            public void openOriginalSmartMode() {

            }

            @Override
            public void closeOriginalSing() {

            }

            @Override
            public void changeOriginalSingVolume(int volume) {

            }
        };
        mRecordModule = new RecordModule() {
            @Override
            public int getRecordedDuration() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // The engine's current time serves as the recorded duration, and is 0 once the
                // engine is gone.
                return beatRecorder == null ? 0 : beatRecorder.getCurrentTime();
            }

            @Override
            public int getAccompanyFileDuration() {
                // Always 0 for this console.
                return 0;
            }
        };
        mPlayModule = new PlayModule() {
            @Override
            public float getMusicInstrumentRate() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                return beatRecorder != null ? beatRecorder.getChordRate() : 0f;
            }

            @Override
            public void setMusicInstrumentRate(float rate) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null)
                    beatRecorder.setChordRate(rate);
            }

            @Override
            public float getMetronomeBPM() {
                BeatRecorder beatRecorder = mRecorderReference.get();
                return beatRecorder != null ? beatRecorder.getMetronomeBPM() : 0;
            }

            @Override
            public void setMetronomeBPM(float bpm) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null)
                    beatRecorder.setMetronomeBPM(bpm);
            }

            @Override
            public void setMetronomeNumerator(int numerator) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null)
                    beatRecorder.setMetronomeNumerator(numerator);
            }

            @Override
            public void openMetronome(PlayMoodMetronomeCallback callback) {
                // The callback is stored first, so it is set before the engine opens the
                // metronome.
                mPlayMoodMetronomeCallback = callback;
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null) beatRecorder.openMetronome();
            }

            @Override
            public void closeMetronome() {
                // The callback is cleared before the engine closes the metronome.
                mPlayMoodMetronomeCallback = null;
                BeatRecorder beatRecorder = mRecorderReference.get();
                if (beatRecorder != null) beatRecorder.closeMetronome();
            }

            @Override
            public void playChord(String filepath) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // A null or empty path is skipped, since TextUtils.isEmpty is true for both.
                if (beatRecorder != null && !TextUtils.isEmpty(filepath))
                    beatRecorder.playChordFile(filepath);
            }

            @Override
            public void playChordExtra(String filepath) {
                BeatRecorder beatRecorder = mRecorderReference.get();
                // Unlike playChord, the path is forwarded without an empty check.
                if (beatRecorder != null) beatRecorder.playChordExtraFile(filepath);
            }

        };
        // Scoring is unsupported: there are no notes (null), and the score and skill switches do
        // nothing.
        mScordModule = new ScoreModule() {
            @Override
            public MidiNote[] miniNotes() {
                return null;
            }

            @Override
            public void switchScore(boolean isOpen) {

            }

            @Override
            public boolean canScore() {
                return false;
            }

            @Override
            public void switchSkill(boolean isOpen) {

            }

            @Override
            public boolean canSkill() {
                return false;
            }
        };
    }

    /**
     * Clears the engine reference and callback so every module call after this is a no-op. The
     * engine itself is not released here.
     */
    void release() {
        mRecorderReference.clear();
        mPlayMoodMetronomeCallback = null;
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
        return mScordModule;
    }
}
