/*
 * Bundles the notation, audio console and tune settings used to start practice into one object
 * with final references; the tune settings object itself stays mutable.
 */
package com.pelnoren.chunk.model.mood.record.play;

import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;

public class PlayMoodPractiseStartParams {

    public final NotationEntity notation;
    public final MoodRecordAudioConsole audioConsole;
    public final PlayMoodTuneParams tuneParams;

    public PlayMoodPractiseStartParams(NotationEntity notation,
            MoodRecordAudioConsole audioConsole, PlayMoodTuneParams tuneParams) {
        this.notation = notation;
        this.audioConsole = audioConsole;
        this.tuneParams = tuneParams;
    }
}
