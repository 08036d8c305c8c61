package com.pelnoren.audioengine.utils;

import com.pelnoren.audioengine.model.EsserTime;

/**
 * 音频文件工具类
 *
 */
public class AudioFile {

    static {
        System.loadLibrary("AudioEngine");
    }

    /**
     * 裁剪 m4a 文件
     * @param infilePath 输入文件
     * @param outfilePath 裁剪文件
     * @param startTime 裁剪文件开始时间 单位：毫秒
     * @param duration 裁剪时长 单位：毫秒
     * @param type 裁剪类型
     * @return 是否成功
     */
    public static native boolean m4aFileCut(String infilePath,
                                     String outfilePath, int startTime, int duration, int type);

    /**
     * 获取音频文件的音量数据
     * @param path 音频文件路径
     * @param samplesPerPixel 每个数据点对应的采样数
     * @return 音量数据
     */
    public static native float[] getWaveFileVolumes(String path, int samplesPerPixel);

    /**
     * Reads the file at path and returns one EsserTime entry per detected segment.
     */
    public static native EsserTime[] getWaveFileEsserTimes(String path);
}
