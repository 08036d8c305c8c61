/*
 * Describes one still image faded in at bt and out before et, offset by px, py.
 */
package com.mc.mediakit.render;

public class MKRenderFadeAnimate
{
    public String file = null;
    public float bt = 0.0f;
    public float et = 0.0f;
    public float fi = 0.0f;
    public float fo = 0.0f;
    
    public int px = 0;
    public int py = 0;
}
