package com.pelnoren.chunk.app.tools.interpolator;

import android.view.animation.Interpolator;

/**
 * SpringInterpolator 是自定义的动画插值器，继承至 Interpolator 接口。
 * 动画插值器的作用是控制动画的变化速率。
 * 实现这个接口后，需要重写 getInterpolation(float input) 这个方法即可。
 */
public class SpringInterpolator implements Interpolator {
    private final float factor;

    public SpringInterpolator(float factor) {
        this.factor = factor;
    }

    /**
     * @param input 取 0 ~ 1 之间的值，表示当前时间内动画的进度。
     * @return 返回插值后的动画进度。
     */
    @Override
    public float getInterpolation(float input) {
        // Damped sine settling on 1: the decay 2^(-10t) shrinks the swing, factor sets the period.
        // At t=0 the value is 0 for any factor, since sin(-pi/2) = -1.
        return (float) (Math.pow(2, -10 * input) * Math.sin(2 * Math.PI * (input - factor / 4f) / factor) + 1);
    }
}
