/*
 * Text alignment values, each paired with its lowercase string code.
 */
package com.mc.videokit.kit.animation.effect.config;

public enum TextAlign {

    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    public final String code;

    TextAlign(String code) {
        this.code = code;
    }
}
