package com.mc.effect3;

import com.mc.videokit.kit.animation.effect.config.ElementType;

/**
 * One replaceable element of an effect video (a text or an image), by tag, with the size it is
 * drawn at, its text style, and its placement in each frame.
 */
public final class EffectItem {
    public ElementType effectType;
    public String effectTag;
    public int effectWidth;
    public int effectHeight;
    public float fontSize;
    public String fontColor;
    public EffectFrameItem[] frames;
}
