/*
 * Mutable in-memory holder for the face-beauty switch, five slider values, selected filter id and
 * selected preassembled effect; all fields are public.
 */
package com.pelnoren.chunk.model.mood.record.video;

/**
 * 美颜参数、选中的滤镜及预组装特效的内存缓存
 */
public class VideoFaceBeautyParamMemoryCache {

    // 美颜参数
    public boolean isFaceBeautySwitchOn;
    public int chin;
    public int eyeEnlarge;
    public int faceLift;
    public int whiten;
    public int skinBuffing;

    // 当前选中的滤镜
    public int filterId;

    // 当前选中的特效
    public MoodVideoPreassemblingEffectResourceEntity preassemblingEffect;

}
