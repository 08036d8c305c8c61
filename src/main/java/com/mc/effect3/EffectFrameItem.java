package com.mc.effect3;

/**
 * Placement of one effect item in one video frame: outputFrame is where the item's mask lies in
 * the video frame, renderFrame where the item is drawn in the view.
 */
public final class EffectFrameItem {
    public Rect2 renderFrame;
    public Rect2 outputFrame;
}
