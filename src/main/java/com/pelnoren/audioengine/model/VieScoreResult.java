package com.pelnoren.audioengine.model;

/**
 * 抢唱的全局分数，SingEngine.getScoreResult 返回
 * score is a fraction (0.873 reads as 87 points); pitch is the pitch points of the song.
 */
public class VieScoreResult {
    // 分数，0~1
    public float score;
    // 音准分
    public int pitch;
}
