package com.pelnoren.audioengine.model;

/**
 * 演唱技巧统计：颤音和高音的次数
 */
public class SkillResult {
    // 颤音次数
    public int vibrato;
    // 高音次数
    public int highPitch;
}
