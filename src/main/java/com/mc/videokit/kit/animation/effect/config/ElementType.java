/*
 * Maps the short codes used in effect configuration onto kinds of element.
 */
package com.mc.videokit.kit.animation.effect.config;

public enum ElementType {

    IMAGE("img"),
    TEXT("txt"),
    UNKNOWN("unknown");

    public final String code;

    ElementType(String code) {
        this.code = code;
    }

    /**
     * The match is exact and case-sensitive, so a null or unmatched code gives UNKNOWN instead of
     * throwing.
     */
    public static ElementType fromCode(String code) {
        ElementType result = UNKNOWN;
        if (code != null) {
            for (ElementType type : ElementType.values()) {
                if (type.code.equals(code)) {
                    result = type;
                    break;
                }
            }
        }
        return result;
    }
}
