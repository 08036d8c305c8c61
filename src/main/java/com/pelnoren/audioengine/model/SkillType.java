package com.pelnoren.audioengine.model;

/**
 * 演唱技巧类型，value 是引擎回调里的技巧码
 */
public enum SkillType {
    // 颤音
    Vibrato(1),
    // 高音
    HighPitch(2);

    public final int value;

    SkillType(int value) {
        this.value = value;
    }

    /**
     * Maps the engine's skill code; a code with no type gives null, which the listeners skip.
     */
    public static SkillType valueOf(int value) {
        for (SkillType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
