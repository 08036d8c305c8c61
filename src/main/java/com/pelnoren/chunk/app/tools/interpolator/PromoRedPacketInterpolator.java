/*
 * Piecewise-linear curve that overshoots and settles. Progress from 0 to 0.44 climbs to about
 * 0.986, reaches about 1.0086 at 0.6, dips to about 0.993 at 0.76, rises to about 1.0043 at 0.96
 * and ends at 1 at 1.0. Inputs of 1 or more pass through unchanged.
 */
package com.pelnoren.chunk.app.tools.interpolator;

import android.view.animation.Interpolator;

/**
 * PromoRedPacketInterpolator 是自定义的动画插值器，继承至 Interpolator 接口。
 * 动画插值器的作用是控制动画的变化速率。
 * 分段插值：先快速接近终点，再在终点附近来回小幅回弹。
 */
public final class PromoRedPacketInterpolator implements Interpolator {
    private final float firstRange;
    private final float secondRange;
    private final float thirdRange;
    private final float fourRange;
    private final float fiveRange;
    public PromoRedPacketInterpolator() {
        firstRange = 0.98571426f;
        secondRange = 0.022857143f;
        thirdRange = 0.015714286f;
        fourRange = 0.011428571f;
        fiveRange = 0.0042857f;
    }
    @Override
    public float getInterpolation(float input) {
        float outPut = input;

        if(outPut <= 0.44f){
            // Example: input 0.22 is half of this segment, giving 0.5 × 0.98571426 ≈ 0.4929.
            outPut = outPut / 0.44f * 0.98571426f;
        } else if(outPut <= 0.6f){
            outPut = (outPut - 0.44f) / 0.16f * 0.022857143f + 0.98571426f;
        } else if(outPut <= 0.76f){
            outPut = 1.0085714f - (outPut - 0.6f) / 0.16f * 0.015714286f;
        } else if(outPut <= 0.96f){
            outPut = (outPut - 0.76f) / 0.2f * 0.011428571f + 0.9928571f;
        } else if(outPut < 1.0f){
            outPut = 1.0042857f - (outPut - 0.96f) / 0.04f * 0.0042857f;
        }
        return outPut;
    }
}
