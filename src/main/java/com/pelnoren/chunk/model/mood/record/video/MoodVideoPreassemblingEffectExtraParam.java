/*
 * Immutable snapshot of the five face-beauty slider values that accompany a preassembled effect.
 */
package com.pelnoren.chunk.model.mood.record.video;

/**
 * 预组装特效额外美颜参数
 */
public final class MoodVideoPreassemblingEffectExtraParam {

    public final int chin;
    public final int eyeEnlarge;
    public final int faceLift;
    public final int whiten;
    public final int skinBuffing;

    public MoodVideoPreassemblingEffectExtraParam(int chin, int eyeEnlarge, int faceLift, int whiten, int skinBuffing) {
        this.chin = chin;
        this.eyeEnlarge = eyeEnlarge;
        this.faceLift = faceLift;
        this.whiten = whiten;
        this.skinBuffing = skinBuffing;
    }

    /**
     * Copies primitive values, so later edits to the cache do not change this snapshot; a null
     * cache throws NullPointerException.
     */
    public MoodVideoPreassemblingEffectExtraParam(VideoFaceBeautyParamMemoryCache cache) {
        this.chin = cache.chin;
        this.eyeEnlarge = cache.eyeEnlarge;
        this.faceLift = cache.faceLift;
        this.whiten = cache.whiten;
        this.skinBuffing = cache.skinBuffing;
    }

}
