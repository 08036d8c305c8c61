package com.pelnoren.audioengine.model;

/**
 * 逐字歌词时间，传给录音组件和唱歌引擎做评分和引导
 * start and end are in milliseconds; line is the lyric line index; owner marks who sings it
 * (0 the other part, 1 this singer, 2 both, as the recorders' callers set it).
 */
public class KscTime {
    // 开始时间，单位：毫秒
    public int start;
    // 结束时间，单位：毫秒
    public int end;
    // 歌词行号
    public int line;
    // 演唱者
    public int owner;
}
