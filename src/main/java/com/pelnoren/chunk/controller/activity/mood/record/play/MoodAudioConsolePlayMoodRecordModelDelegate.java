/*
 * Wraps another MoodRecordAudioConsole so that chosen setters in its headset, tune and play
 * modules also fire abstract hooks that a subclass implements, while every other call passes
 * through to the wrapped console. The three wrapping modules are built once in the constructor and
 * returned by headset, tune and play. originalSing, record and score return the wrapped console's
 * modules directly, so changes made through them fire no hook. Each wrapper method fetches the
 * inner module from the console again on every call instead of caching it.
 */
package com.pelnoren.chunk.controller.activity.mood.record.play;

import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.PlayMoodMetronomeCallback;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;

abstract class MoodAudioConsolePlayMoodRecordModelDelegate implements MoodRecordAudioConsole {

    private final MoodRecordAudioConsole.HeadsetModule mHeadsetDelegate;
    private final MoodRecordAudioConsole.TuneModule mTuneDelegate;
    private final MoodRecordAudioConsole.PlayModule mPlayDelegate;

    /**
     * Target of every forwarded call; it is final, so a delegate stays bound to one console.
     */
    private final MoodRecordAudioConsole mConsole;

    MoodAudioConsolePlayMoodRecordModelDelegate(MoodRecordAudioConsole console) {
        mConsole = console;
        mHeadsetDelegate = new HeadsetModule() {
            @Override
            public void setHeadsetConnectStatus(boolean connect) {
                mConsole.headset().setHeadsetConnectStatus(connect);
            }

            @Override
            public boolean isSupportLoopback() {
                return mConsole.headset().isSupportLoopback();
            }

            @Override
            public boolean isLoopbackOn() {
                return mConsole.headset().isLoopbackOn();
            }

            // Clamps the request to hardware support and then acts only on a real change, so a
            // repeated or unsupported request persists nothing, forwards nothing and fires no
            // hook.
            @Override
            public void switchLoopback(boolean on, boolean operator) {
                HeadsetModule delegate = mConsole.headset();
                // Example: on=true with isSupportLoopback false becomes false, and if loopback is
                // already off the block below is skipped.
                on = on && delegate.isSupportLoopback();
                if (on != delegate.isLoopbackOn()) {
                    // Only a switch made by the operator is stored through the helper app
                    // instance, as 1 for on and 0 for off.
                    if (operator) {
                        HelperUtils.getHelperAppInstance().setMusicInstrumentAccompaniedLoopBack(on ? 1 : 0);
                    }
                    delegate.switchLoopback(on, operator);
                    // The hook fires after the inner switch, with the clamped value rather than
                    // the requested one.
                    onLoopbackStatusChanged(on, operator);
                }
            }
        };
        mTuneDelegate = new TuneModule() {
            @Override
            public int getVoiceVolume() {
                return mConsole.tune().getVoiceVolume();
            }

            @Override
            public void setVoiceVolume(int volume) {
                // The hook runs before the wrapped console is updated; the music, reverberation
                // and pitch setters keep the same order.
                onVoiceVolumeChanged(volume);

                mConsole.tune().setVoiceVolume(volume);
            }

            @Override
            public int voiceDefaultVolume() {
                return mConsole.tune().voiceDefaultVolume();
            }

            @Override
            public int voiceMaxVolume() {
                return mConsole.tune().voiceMaxVolume();
            }

            @Override
            public int getMusicVolume() {
                return mConsole.tune().getMusicVolume();
            }

            @Override
            public void setMusicVolume(int volume) {
                onMusicVolumeChanged(volume);

                mConsole.tune().setMusicVolume(volume);
            }

            // Returns 0 instead of asking the wrapped console, unlike musicMaxVolume.
            @Override
            public int musicDefaultVolume() {
                return 0;
            }

            @Override
            public int musicMaxVolume() {
                return mConsole.tune().musicMaxVolume();
            }

            // Source-voice volume is not passed through: each getter here answers 0 and the setter
            // ignores its value.
            @Override
            public int getSourceVoiceVolume() {
                return 0;
            }

            @Override
            public void setSourceVoiceVolume(int volume) {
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
                return mConsole.tune().supportReverberations();
            }

            @Override
            public int getReverberation() {
                return mConsole.tune().getReverberation();
            }

            @Override
            public void setReverberation(@MoodRecordReverberationType.ReverberationType int type) {
                onReverberationChanged(type);

                mConsole.tune().setReverberation(type);
            }

            // Strength changes are forwarded without a hook; only a change of reverberation type
            // fires onReverberationChanged.
            @Override
            public void setReverberationStrength(@MoodRecordReverberationType.ReverberationType int type, int strength) {
                mConsole.tune().setReverberationStrength(type, strength);
            }

            @Override
            public int getReverberationStrength() {
                return mConsole.tune().getReverberationStrength();
            }

            @Override
            public int providePitchLevel() {
                return mConsole.tune().providePitchLevel();
            }

            @Override
            public void setPitchLevel(int level) {
                onPitchChanged(level);

                mConsole.tune().setPitchLevel(level);
            }

            @Override
            public int providePitchMaxLevel() {
                return mConsole.tune().providePitchMaxLevel();
            }

            @Override
            public int providePitchMinLevel() {
                return mConsole.tune().providePitchMinLevel();
            }

            @Override
            public int providePitchDefaultLevel() {
                return mConsole.tune().providePitchDefaultLevel();
            }
        };
        mPlayDelegate = new PlayModule() {
            @Override
            public float getMusicInstrumentRate() {
                return mConsole.play().getMusicInstrumentRate();
            }

            // Rate, BPM and numerator changes, and chord playback, are forwarded without any hook.
            @Override
            public void setMusicInstrumentRate(float rate) {
                mConsole.play().setMusicInstrumentRate(rate);
            }

            @Override
            public float getMetronomeBPM() {
                return mConsole.play().getMetronomeBPM();
            }

            @Override
            public void setMetronomeBPM(float bpm) {
                mConsole.play().setMetronomeBPM(bpm);
            }

            @Override
            public void setMetronomeNumerator(int numerator) {
                mConsole.play().setMetronomeNumerator(numerator);
            }

            @Override
            public void openMetronome(PlayMoodMetronomeCallback callback) {
                mConsole.play().openMetronome(callback);
                // The BPM is read back after opening, so the hook gets the value the wrapped
                // console now reports.
                onMetronomeOpened(mConsole.play().getMetronomeBPM());
            }

            @Override
            public void closeMetronome() {
                mConsole.play().closeMetronome();
                onMetronomeClosed();
            }

            @Override
            public void playChord(String chord) {
                mConsole.play().playChord(chord);
            }

            @Override
            public void playChordExtra(String chordExtra) {
                mConsole.play().playChordExtra(chordExtra);
            }
        };
    }

    @Override
    public HeadsetModule headset() {
        return mHeadsetDelegate;
    }

    @Override
    public TuneModule tune() {
        return mTuneDelegate;
    }

    @Override
    public OriginalSingModule originalSing() {
        return mConsole.originalSing();
    }

    @Override
    public RecordModule record() {
        return mConsole.record();
    }

    @Override
    public ScoreModule score() {
        return mConsole.score();
    }

    @Override
    public PlayModule play() {
        return mPlayDelegate;
    }

    protected abstract void onVoiceVolumeChanged(int volume);

    protected abstract void onMusicVolumeChanged(int volume);

    protected abstract void onReverberationChanged(@MoodRecordReverberationType.ReverberationType int type);

    protected abstract void onPitchChanged(int level);

    protected abstract void onMetronomeOpened(float bpm);

    protected abstract void onMetronomeClosed();

    /**
     * operator is the same flag that decided whether the setting was persisted.
     */
    protected abstract void onLoopbackStatusChanged(boolean on, boolean operator);

}
