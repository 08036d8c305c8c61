/*
 * Describes the audio controls a recording screen can use, split into six modules that are each
 * reached through an accessor. The modules cover playback with metronome and chords, headset
 * loopback, tuning of volumes, reverb and pitch, recorded durations, scoring and skill detection,
 * and the original-vocal guide. Callers fetch a module from the console and then call it.
 * MoodChorusRecordManager hands such a console to its listener once its engine is ready.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface MoodRecordAudioConsole {
    PlayModule play();
    HeadsetModule headset();
    TuneModule tune();
    RecordModule record();
    ScoreModule score();
    OriginalSingModule originalSing();

    /**
     * Int constants rather than an enum; GuideStatusDef marks the places where one of these values
     * is expected, as on getOriginalStatus.
     */
    interface GuideStatus {
            int GUIDE_CLOSE = 0;
            int GUIDE_NORMAL_OPEN = 1;
            int GUIDE_SMART_MODE_OPEN = 2;

            @Target({ElementType.FIELD,ElementType.METHOD,ElementType.PARAMETER,ElementType.LOCAL_VARIABLE})
            @interface GuideStatusDef{}
    }
    interface PlayModule{
            void openMetronome(PlayMoodMetronomeCallback callback);
            void closeMetronome();
            float getMetronomeBPM();
            void setMetronomeBPM(float bpm);
            void setMetronomeNumerator(int numerator);
            float getMusicInstrumentRate();
            void setMusicInstrumentRate(float rate);
            void playChord(String chordName);
            void playChordExtra(String chord);
    }

    interface HeadsetModule {
        boolean isSupportLoopback();
        boolean isLoopbackOn();
        void setHeadsetConnectStatus(boolean connected);
        void switchLoopback(boolean enable, boolean isAutomatic);
    }

    interface RecordModule{
        int getAccompanyFileDuration();
        int getRecordedDuration();
    }

    interface ScoreModule{
        boolean canScore();
        boolean canSkill();
        void switchScore(boolean enable);
        void switchSkill(boolean enable);
        MidiNote[] miniNotes();
    }

    /**
     * Each of the three volumes has its own max, default and current value, and the pitch level
     * runs between the provided min and max levels.
     */
    interface TuneModule {
        int musicMaxVolume();
        int sourceVoiceMaxVolume();
        int voiceMaxVolume();

        int musicDefaultVolume();
        int sourceVoiceDefaultVolume();
        int voiceDefaultVolume();

        int getMusicVolume();
        int getSourceVoiceVolume();
        int getVoiceVolume();

        void setMusicVolume(int volume);
        void setSourceVoiceVolume(int volume);
        void setVoiceVolume(int volume);

        int getReverberation();
        void setReverberation(int index);
        MoodRecordReverberationType[] supportReverberations();
        int getReverberationStrength();
        void setReverberationStrength(int strengthType, int strength);
        int providePitchDefaultLevel();
        int providePitchMaxLevel();
        int providePitchMinLevel();
        int providePitchLevel();
        void setPitchLevel(int level);
    }

    /**
     * Original-vocal controls with their own volume range and a guide state taken from
     * GuideStatus.
     */
    interface OriginalSingModule {
        boolean supportOriginalSing();
        int originalSingMaxVolume();
        int originalSingDefaultVolume();
        @GuideStatus.GuideStatusDef
        int getOriginalStatus();
        int getOriginalSingVolume();
        void openOriginalSing();
        void openOriginalSmartMode();
        void changeOriginalSingVolume(int volume);
        void closeOriginalSing();
    }
}
