/*
 * Builds start parameters from a stop-parameters object by copying its timestamp, script, lyric,
 * and accompaniment and voice time bounds.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;

public class ChorusMoodRecordStartParams {

    public final long timestamp;
    public final MoodScriptDetailEntity script;
    public final NewLyricInfo lyric;
    public final int accompanyStartTimeMillis;
    public final int accompanyEndTimeMillis;
    public final int voiceStartTimeMillis;
    public final int voiceEndTimeMillis;
    public final int accompanySkipTimeMillis;

    /**
     * stopParams must not be null. Unlike the engine-initialized parameters, this keeps the script
     * but has no audio console or countdown flag.
     */
    public ChorusMoodRecordStartParams(ChorusMoodRecordStopParams stopParams) {
        this.timestamp = stopParams.timestamp;
        this.script = stopParams.script;
        this.lyric = stopParams.lyric;
        this.accompanyStartTimeMillis = stopParams.accompanyStartTimeMillis;
        this.accompanyEndTimeMillis = stopParams.accompanyEndTimeMillis;
        this.voiceStartTimeMillis = stopParams.voiceStartTimeMillis;
        this.voiceEndTimeMillis = stopParams.voiceEndTimeMillis;
        this.accompanySkipTimeMillis = stopParams.accompanySkipTimeMillis;
    }

}
