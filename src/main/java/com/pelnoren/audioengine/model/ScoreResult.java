package com.pelnoren.audioengine.model;

/**
 * 录音评分结果：音准、稳定、节奏
 */
public class ScoreResult {
    // 音准分
    public float pitchScore;
    // 稳定分
    public float stableScore;
    // 节奏分
    public float beatScore;
}
