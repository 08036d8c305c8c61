/*
 * Holds the video effect settings for a recording: a face-effect switch, five integer face
 * adjustments and a filter id, all fixed in the constructor. OthersMoodRecordStopParams refers to
 * it through videoEffectParams.
 */
package com.pelnoren.chunk.model.mood.record.others;

/**
 * 视频效果参数
 */
public final class VideoRecordEffectParams {

    public final boolean isFaceEffectEnabled;
    public final int complexion;
    public final int faceBeauty;
    public final int eyeEnlarge;
    public final int chin;
    public final int faceLift;
    public final int filterId;

    /**
     * The six int parameters are positional and share one type, so swapping two of them still
     * compiles.
     */
    public VideoRecordEffectParams(
            boolean isFaceEffectEnabled,
            int complexion,
            int faceBeauty,
            int eyeEnlarge,
            int chin,
            int faceLift,
            int filterId
    ) {
        this.isFaceEffectEnabled = isFaceEffectEnabled;
        this.complexion = complexion;
        this.faceBeauty = faceBeauty;
        this.eyeEnlarge = eyeEnlarge;
        this.chin = chin;
        this.faceLift = faceLift;
        this.filterId = filterId;
    }

}
