package com.pelnoren.audioengine.model;

/**
 * 检测到的齿音片段，由 AudioFile.getWaveFileEsserTimes 给出
 * start and duration are in milliseconds from the start of the file.
 */
public class EsserTime {
    // 开始时间，单位：毫秒
    public int start;
    // 时长，单位：毫秒
    public int duration;
}
