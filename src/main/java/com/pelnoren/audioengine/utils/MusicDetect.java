/*
 * Static bridge to native music-fragment search: detect compares raw PCM bytes with an
 * accompaniment file and returns a float result. The paired getters and setters read and change
 * its search settings.
 */
package com.pelnoren.audioengine.utils;

/**
 * 音乐片段检索计算工具类
 *
 */

public class MusicDetect {

    /**
     * 音乐片段检索
     * @param pcmData 音频数据
     * @param path 伴奏音频文件地址
     * @return 检索结果
     */
    public static native float detect(byte[] pcmData, String path);

    /**
     * The class has no fields, so every setting lives in native code.
     */
    public static native float searchStep();

    public static native void setSearchStep(float value);

    public static native float searchCandidates();

    public static native void setSearchCandidates(float value);

    public static native float fusionRatio();

    public static native void setFusionRatio(float value);

    public static native float decayThr();

    public static native void setDecayThr(float value);

    public static native float maxCost();

    public static native void setMaxCost(float value);

    public static native float searchDuration();

    public static native void setSearchDuration(float value);

}
