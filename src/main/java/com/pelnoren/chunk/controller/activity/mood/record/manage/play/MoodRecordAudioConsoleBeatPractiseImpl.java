/*
 * Adapts a BeatPractise engine to the MoodRecordAudioConsole interface by building six module
 * objects once in the constructor and handing out the same instances from the accessors. Only the
 * tune module's chord-volume pair and the play module's rate, metronome and chord-file methods
 * reach the engine. The headset, original-sing, record and score modules, and the rest of the tune
 * module, return fixed values or do nothing. Each engine call goes through a weak reference, so
 * once the engine is collected or release() clears the reference, getters fall back to 0 and
 * setters do nothing. The engine's listener forwards each next-round event to the callback stored
 * by openMetronome, which closeMetronome and release reset to null.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.play;

import com.pelnoren.audioengine.BeatPractise;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.PlayMoodMetronomeCallback;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;

import java.lang.ref.WeakReference;

/**
 * Built with the engine by PlayMoodPracticeManager in this package; callers reach the modules only
 * through the accessor methods at the end of the class.
 */
final class MoodRecordAudioConsoleBeatPractiseImpl implements MoodRecordAudioConsole {
    private final HeadsetModule mHeadsetModule;
    private final TuneModule mTuneModule;
    private final OriginalSingModule mOriginalSingModule;
    private final RecordModule mRecordModule;
    private final PlayModule mPlayModule;
    private final ScoreModule mScordModule;

    /**
     * Holds the engine without keeping it reachable; PlayMoodPracticeManager keeps the strong
     * reference, so the engine stays available while the manager lives.
     */
    private final WeakReference<BeatPractise> mRecorderReference;
    /**
     * Written by openMetronome, closeMetronome and release, and read by the engine listener; while
     * it is null, round events are dropped.
     */
    private PlayMoodMetronomeCallback mPlayMoodMetronomeCallback;

    MoodRecordAudioConsoleBeatPractiseImpl(BeatPractise beatRecorder) {
        mRecorderReference = new WeakReference<>(beatRecorder);
        // Registered once, at construction, so the listener outlives any number of open and close
        // cycles and only the callback field decides whether an event goes anywhere.
        beatRecorder.setListener(() -> {
            // Reading the field once into a local means the null check and the call use the same
            // reference, even if closeMetronome clears the field in between.
            PlayMoodMetronomeCallback mPlayMoodMetronomeCallback = this.mPlayMoodMetronomeCallback
                    ;
            if (mPlayMoodMetronomeCallback != null) mPlayMoodMetronomeCallback
                    .onNextRound();
        });

        // Headset state is ignored here and loopback is always reported as unsupported and off.
        mHeadsetModule = new HeadsetModule() {
            @Override
            public void setHeadsetConnectStatus(boolean hasHeadset) {
            }

            @Override
            public void switchLoopback(boolean enable, boolean isEnableSupport) {
            }

            @Override
            public boolean isSupportLoopback() {
                return false;
            }

            @Override
            public boolean isLoopbackOn() {
                return false;
            }
        };
        mTuneModule = new TuneModule() {
            // Kept only in this object, starting at 0; setPitchLevel stores any value as given,
            // with no check against the 0 to 12 range reported below.
            private int pitch;

            @Override
            public int getVoiceVolume() {
                // Always the default, because setVoiceVolume ignores its argument.
                return EffectUtils.getVoiceVolumeDef();
            }

            @Override
            public void setVoiceVolume(int value) {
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
                BeatPractise beatRecorder = mRecorderReference.get();
                // The engine value is clamped to 0..musicMaxVolume(); if the maximum were 100, an
                // engine value of 130 would read as 100 and -5 as 0.
                return beatRecorder != null ?
                        Math.max(0, Math.min(beatRecorder.getChordVolume(), musicMaxVolume())) : 0;
            }

            @Override
            public void setMusicVolume(int value) {
                BeatPractise beatRecorder = mRecorderReference.get();
                // Passes the value through unclamped; only the getter bounds it on read.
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
                // Offers every reverberation type, even though the setter below does not apply any
                // of them.
                return MoodRecordReverberationType.values();
            }

            @Override
            public int getReverberation() {
                // Always the default type's engine id, since setReverberation does nothing.
                return MoodRecordReverberationType.defaultReverberation().engineId;
            }

            @Override
            public void setReverberation(int effectId) {
            }

            @Override
            public int getReverberationStrength() {
                return 0;
            }

            @Override
            public void setReverberationStrength(int effectId, int strength) {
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
        // Both durations read as 0.
        mRecordModule = new RecordModule() {
            @Override
            public int getRecordedDuration() {
                return 0;
            }

            @Override
            public int getAccompanyFileDuration() {
                return 0;
            }
        };
        // Each method fetches the engine again, so a reference cleared by release() turns later
        // calls into no-ops.
        mPlayModule = new PlayModule() {
            @Override
            public float getMusicInstrumentRate() {
                BeatPractise beatRecorder = mRecorderReference.get();
                // 0f when the engine is gone.
                return beatRecorder != null ? beatRecorder.getChordRate() : 0f;
            }

            @Override
            public void setMusicInstrumentRate(float rate) {
                BeatPractise beatRecorder = mRecorderReference.get();
                if (beatRecorder != null)
                    beatRecorder.setChordRate(rate);
            }

            @Override
            public float getMetronomeBPM() {
                BeatPractise beatRecorder = mRecorderReference.get();
                // 0 when the engine is gone.
                return beatRecorder != null ? beatRecorder.getMetronomeBPM() : 0;
            }

            @Override
            public void setMetronomeBPM(float bpm) {
                BeatPractise beatRecorder = mRecorderReference.get();
                if (beatRecorder != null)
                    beatRecorder.setMetronomeBPM(bpm);
            }

            @Override
            public void setMetronomeNumerator(int numerator) {
                BeatPractise beatRecorder = mRecorderReference.get();
                if (beatRecorder != null)
                    beatRecorder.setMetronomeNumerator(numerator);
            }

            @Override
            public void openMetronome(PlayMoodMetronomeCallback callback) {
                // The callback is stored before the engine is opened, so any round event fired
                // after this point finds a target.
                mPlayMoodMetronomeCallback = callback;
                BeatPractise beatRecorder = mRecorderReference.get();
                if (beatRecorder != null) beatRecorder.openMetronome();
            }

            @Override
            public void closeMetronome() {
                // The callback is cleared before the engine is closed, so any round event fired
                // after this point is dropped.
                mPlayMoodMetronomeCallback = null;
                BeatPractise beatRecorder = mRecorderReference.get();
                if (beatRecorder != null) beatRecorder.closeMetronome();
            }

            @Override
            public void playChord(String filepath) {
                BeatPractise beatRecorder = mRecorderReference.get();
                // The path is forwarded as given, with no empty or null check.
                if (beatRecorder != null) beatRecorder.playChordFile(filepath);
            }

            @Override
            public void playChordExtra(String filepath) {
                BeatPractise beatRecorder = mRecorderReference.get();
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
     * Detaches the console: later module calls become no-ops and round events stop reaching any
     * callback. It does not release the engine itself, which the manager does just before calling
     * this.
     */
    void release() {
        mRecorderReference.clear();
        mPlayMoodMetronomeCallback = null;
    }

    /**
     * Each accessor returns the single instance built in the constructor.
     */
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
