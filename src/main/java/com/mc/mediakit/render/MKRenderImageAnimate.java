/*
 * One frame-sequence sticker: its files play in turn at each start time in times, optionally
 * followed by the ptFile overlay.
 */
package com.mc.mediakit.render;

import java.util.ArrayList;

public class MKRenderImageAnimate
{
    public int px = 0;
    public int py = 0;
    public float sx = 1.0f;
    public float sy = 1.0f;
    public float angle = 0.0f;
    public float duration = 0.35f;
    public String ptFile = null;
    public ArrayList<String> files = new ArrayList<String>();
    public ArrayList<Float> times = new ArrayList<Float>();
}
