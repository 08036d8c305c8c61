/*
 * Bundles what a mood recording session starts with: notation, audio console, voice and instrument
 * file paths, a duration, a re-record flag and tune settings. The constructor stores each value as
 * given, in final fields, without checks or copies.
 */
package com.pelnoren.chunk.model.mood.record.play;

import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;

public class PlayMoodRecordInitialParams {
    public final NotationEntity notation;
    public final MoodRecordAudioConsole audioConsole;
    public final String voicePath;
    public final String musicInstrumentPath;
    public final int duration;
    public final boolean isRerecord;
    public final PlayMoodTuneParams tuneParams;

    public PlayMoodRecordInitialParams(NotationEntity notation, MoodRecordAudioConsole audioConsole,
            String voicePath, String musicInstrumentPath, int duration, boolean isRerecord,
            PlayMoodTuneParams tuneParams) {
        this.notation = notation;
        this.audioConsole = audioConsole;
        this.voicePath = voicePath;
        this.musicInstrumentPath = musicInstrumentPath;
        this.duration = duration;
        this.isRerecord = isRerecord;
        this.tuneParams = tuneParams;
    }
}
