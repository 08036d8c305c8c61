package com.mc.effect3;

/**
 * Layout of an effect video: its size, where the colour and the alpha halves of each frame lie,
 * and the replaceable elements.
 */
public final class EffectConfig {
    public int width;
    public int height;
    public Rect2 rgbFrame;
    public Rect2 alphaFrame;
    public EffectItem[] effects;
}
