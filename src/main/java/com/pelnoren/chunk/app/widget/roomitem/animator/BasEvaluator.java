/*
 * Evaluates a cubic Bézier curve from the start value through two fixed control points to the end
 * value, returning a new PointF on each call.
 */
package com.pelnoren.chunk.app.widget.roomitem.animator;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BasEvaluator implements TypeEvaluator<PointF>{
    private final PointF controlPoint1;
    private final PointF controlPoint2;

    public BasEvaluator(PointF controlPoint, PointF controlPoint2) {
        this.controlPoint1 = controlPoint;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        PointF pointF = new PointF();
        // The weights are (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3; at t 0.5 they are 0.125, 0.375,
        // 0.375 and 0.125.
        pointF.x = startValue.x*(1-t)*(1-t)*(1-t) + 3*controlPoint1.x*t*(1-t)*(1-t)+3*controlPoint2.x*t*t*(1-t)+endValue.x*t*t*t;
        pointF.y = startValue.y*(1-t)*(1-t)*(1-t) + 3*controlPoint1.y*t*(1-t)*(1-t)+3*controlPoint2.y*t*t*(1-t)+endValue.y*t*t*t;
        return pointF;
    }
}
