package com.pelnoren.audioengine.model;

/**
 * 标准音高（midi）中的一个音符，由 AudioEngine.loadMidi 解析得到
 * Times are in seconds, as the score views and the lyric filters read them (x1000 gives ms).
 */
public class MidiNote {
    // 开始时间，单位：秒
    public float startTime;
    // 时长，单位：秒
    public float duration;
    // 音高
    public float noteValue;
}
