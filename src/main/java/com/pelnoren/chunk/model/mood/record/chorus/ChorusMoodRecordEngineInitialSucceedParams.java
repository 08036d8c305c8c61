/*
 * Snapshots the state passed on once the recording engine has initialized. It holds the audio
 * console and the countdown choice, plus the timestamp, lyric and accompaniment and voice time
 * bounds copied from a stop-parameters object.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;

/**
 * 引擎初始化完成
 */
public class ChorusMoodRecordEngineInitialSucceedParams {

    public final MoodRecordAudioConsole audioConsole;
    public final long timestamp;
    public final NewLyricInfo lyric;
    public final int accompanySkipTimeMillis;
    public final int accompanyStartTimeMillis;
    public final int accompanyEndTimeMillis;
    public final int voiceStartTimeMillis;
    public final int voiceEndTimeMillis;
    public final boolean useTimeCountDown;

    /**
     * stopParams must be non-null because its fields are read directly. Its script is not carried
     * over, unlike in the start parameters.
     */
    public ChorusMoodRecordEngineInitialSucceedParams(
            MoodRecordAudioConsole audioConsole,
            boolean useTimeCountDown,
            ChorusMoodRecordStopParams stopParams
    ) {
        this.audioConsole = audioConsole;
        // The primitives are copied at construction and keep those values afterwards; the lyric
        // reference stays shared with stopParams.
        this.timestamp = stopParams.timestamp;
        this.lyric = stopParams.lyric;
        this.accompanySkipTimeMillis = stopParams.accompanySkipTimeMillis;
        this.accompanyStartTimeMillis = stopParams.accompanyStartTimeMillis;
        this.accompanyEndTimeMillis = stopParams.accompanyEndTimeMillis;
        this.voiceStartTimeMillis = stopParams.voiceStartTimeMillis;
        this.voiceEndTimeMillis = stopParams.voiceEndTimeMillis;
        this.useTimeCountDown = useTimeCountDown;
    }

}
