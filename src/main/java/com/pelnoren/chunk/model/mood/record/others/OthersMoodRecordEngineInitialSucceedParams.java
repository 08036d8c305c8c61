/*
 * Carries what the recorder needs once its engine has started. The caller supplies the audio
 * console and the countdown flag, and everything else is read from an OthersMoodRecordStopParams
 * when this object is built. All fields are final and assigned only in the constructor, so
 * primitive values such as the trim times keep what they held at that moment. The stop params can
 * later change accompanyEndTimeMillis and voiceEndTimeMillis, but this snapshot will not reflect
 * that.
 */
package com.pelnoren.chunk.model.mood.record.others;

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;

public class OthersMoodRecordEngineInitialSucceedParams {

    public final MoodRecordAudioConsole audioConsole;
    public final boolean useTimeCountDown;
    public final boolean useSpeechRecognition;
    public final long timestamp;
    /**
     * 歌词
     */
    public final NewLyricInfo lyric;
    /**
     * 可处理整段伴奏模式下有效
     * 伴奏跳过配置
     * 单位：毫秒
     */
    public final int accompanySkipTimeMillis;
    /**
     * 可处理整段伴奏模式下有效
     * 裁开头伴奏后伴奏开始时间，正值
     * 未配置为抢唱伴奏
     * 单位：毫秒
     */
    public final int accompanyStartTimeMillis;
    /**
     * 可处理整段伴奏模式下有效
     * 裁开头伴奏后伴奏结束时间，正值
     * 未配置为裁伴奏
     * 单位：毫秒
     */
    public final int accompanyEndTimeMillis;
    /**
     * 可处理整段伴奏模式下有效
     * 裁开头伴奏后人声开始时间，正值
     * 未配置为裁人声
     * 单位：毫秒
     */
    public final int voiceStartTimeMillis;
    /**
     * 可处理整段伴奏模式下有效
     * 裁开头伴奏后人声结束时间，正值
     * 未配置为裁人声
     * 单位：毫秒
     */
    public final int voiceEndTimeMillis;

    public final int songMaxScore;

    public final boolean identificationVoice;

    /**
     * params must be non-null because each of its fields is read directly; the lyric is taken as
     * the same reference, not a copy.
     */
    public OthersMoodRecordEngineInitialSucceedParams(MoodRecordAudioConsole audioConsole, boolean useTimeCountDown, OthersMoodRecordStopParams params) {
        this.audioConsole = audioConsole;
        this.useTimeCountDown = useTimeCountDown;
        this.useSpeechRecognition = params.useSpeechRecognition;
        this.timestamp = params.timestamp;
        this.lyric = params.lyric;
        this.accompanySkipTimeMillis = params.accompanySkipTimeMillis;
        this.accompanyStartTimeMillis = params.accompanyStartTimeMillis;
        // accompanyEndTimeMillis and voiceEndTimeMillis are mutable on the stop params, so the
        // value captured here is whatever they held when this constructor ran.
        this.accompanyEndTimeMillis = params.accompanyEndTimeMillis;
        this.voiceStartTimeMillis = params.voiceStartTimeMillis;
        this.voiceEndTimeMillis = params.voiceEndTimeMillis;
        // songMaxScore is already derived in the stop-params constructor, either from the chorus
        // module or from the lyric line count, and is taken over unchanged.
        this.songMaxScore = params.songMaxScore;
        this.identificationVoice = params.identificationVoice;
    }
    
}
