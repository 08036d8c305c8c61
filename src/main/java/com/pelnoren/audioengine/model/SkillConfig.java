package com.pelnoren.audioengine.model;

/**
 * 技巧评分配置，AudioEngine.setSkillConfig 设置
 */
public class SkillConfig {
    // 高音的最低分
    public float highPitchScore;
    // 高音的音高门限（男女不同）
    public float highPitchNote;
}
