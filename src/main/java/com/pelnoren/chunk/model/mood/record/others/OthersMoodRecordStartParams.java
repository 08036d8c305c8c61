/*
 * Takes the values needed to start a recording session from an OthersMoodRecordStopParams. These
 * are the timestamp, the script, the lyric, the accompaniment and voice trim times, and the
 * accompaniment skip time. Every field is final and set once in the constructor.
 */
package com.pelnoren.chunk.model.mood.record.others;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;

public class OthersMoodRecordStartParams {

    public final long timestamp;
    public final MoodScriptDetailEntity script;
    /**
     * 歌词
     */
    public final NewLyricInfo lyric;
    /**
     * 裁开头伴奏后伴奏开始时间
     * 单位：毫秒
     */
    public final int accompanyStartTimeMillis;
    /**
     * 裁开头伴奏后伴奏结束时间
     * 单位：毫秒
     */
    public final int accompanyEndTimeMillis;
    /**
     * 裁开头伴奏后人声开始时间
     * 单位：毫秒
     */
    public final int voiceStartTimeMillis;
    /**
     * 裁开头伴奏后人声结束时间
     * 单位：毫秒
     */
    public final int voiceEndTimeMillis;
    /**
     * 伴奏跳过配置，单位：毫秒
     */
    public final int accompanySkipTimeMillis;

    /**
     * params must be non-null. Its end times are mutable, so the values captured are those present
     * at construction.
     */
    public OthersMoodRecordStartParams(OthersMoodRecordStopParams params) {
        this.timestamp = params.timestamp;
        this.script = params.script;
        this.lyric = params.lyric;
        this.accompanyStartTimeMillis = params.accompanyStartTimeMillis;
        this.accompanyEndTimeMillis = params.accompanyEndTimeMillis;
        this.voiceStartTimeMillis = params.voiceStartTimeMillis;
        this.voiceEndTimeMillis = params.voiceEndTimeMillis;
        this.accompanySkipTimeMillis = params.accompanySkipTimeMillis;
    }

}
