/*
 * Holds static parameter tables for previewing compressor, reverb and delay effects, plus integer
 * codes for each effect type. Each table row gives a parameter key, a Chinese display label, then
 * its minimum and its maximum as decimal strings. For example, Threshold runs from -100 to 0.
 */
package com.pelnoren.audioengine.model;

/**
 * 预览实体类
 */
public class PreviewData {
    /**
     * Compressor各个参数最大最小值 （滤镜在此为压缩器）
     */
    public static final String compressorParams[][] = {
        {"Threshold", "门限", "-100", "0"},
        {"Ratio", "压缩比", "1", "20"},
        {"Attack", "触发", "0", "1"},
        {"Release", "释放", "0", "1"},
        {"Pregain", "增益", "0", "100"},
        {"Knee", "曲率", "0", "40"}
    };

    /**
     * Reverbs各个参数最大最小值 （滤镜在此为混响）
     */
    public static final String reverbsParams[][] = {
        {"WetGain", "干湿比", "0",  "0.99"},
        {"NumDelayUnits", "反射", "1",  "20"},
        {"PreDelay", "预延迟", "0",  "1"},
        {"RoomSize", "空间", "0",  "1"},
        {"HFDecayFC", "扩散", "100.1",  "18000"},
        {"HFDecayMultiplier", "扩散率", "1",  "10"},
        {"RT60DecayTime", "延迟时间", "0.02",  "10"},
        {"CrossStereoMix", "密度", "0",  "1"},
        {"DryVolume", "直达声", "0",  "1"}
    };


    /**
     * Delay各个参数最大最小值
     */
    public static final String delayParams[][] = {
        {"DelayTime", "延时", "0",  "1"},
        {"FeedBack", "反馈", "0",  "1"}
    };

    /**
     * The codes do not follow the order of the declarations below: compressor is 0, reverb is 1
     * and delay is 2.
     */
    public static final int EFFECT_FILTER_TYPE_COMPRESSOR = 0;
    public static final int EFFECT_FILTER_TYPE_DELAY = 2;
    public static final int EFFECT_FILTER_TYPE_REVERB = 1;
}
