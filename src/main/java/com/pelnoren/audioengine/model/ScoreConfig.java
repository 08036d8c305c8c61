package com.pelnoren.audioengine.model;

/**
 * 抢唱评分配置，SingEngine.setScoreConfig 设置，取值来自服务端的评审参数
 */
public class ScoreConfig {
    // 采样率（耳机/外放）
    public float rateHeadset;
    public float rateLaudspeaker;
    // 增益（耳机/外放）
    public float gainHeadset;
    public float gainLaudspeaker;
    // 背景音阈值（耳机/外放）
    public float thresholdHeadset;
    public float thresholdLaudspeaker;
    // 补偿力度
    public float compensate;
    // 简单人声识别阈值
    public float correlation;
    // 打赏提示限制最低分
    public float tipsScore;
    // 最小有效值
    public float min;
    // 简单人声修正：采样率（耳机/外放）、时间、最小分、最大分、步进、衰减、增益
    public float reviseRateHeadset;
    public float reviseRateLaudspeaker;
    public float reviseTime;
    public float reviseMin;
    public float reviseMax;
    public float reviseStep;
    public float reviseDecay;
    public float reviseGain;
}
