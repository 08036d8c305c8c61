/*
 * Animation that rocks a view back and forth about a pivot placed at a fraction of its own size,
 * with one sine period per cycle.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 饰品转圈动画
 */
public class RotateAnim extends Animation {

    private int mWidth;
    private int mHeight;
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;

    public RotateAnim() {

    }

    public RotateAnim(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        mWidth = width;
        mHeight = height;
        super.initialize(width, height, parentWidth, parentHeight);

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        // The angle in degrees is 5·sin(2π·t). At t = 0.25 it is 5, at 0.5 it is 0 and at 0.75 it
        // is −5, so the view tips each way once and ends level.
        float sin = (float) (Math.sin(interpolatedTime * Math.PI * 2) * 5);
        // The pivot scales the size stored by initialize(). For example, a 100×60 view with the
        // default 0.5 anchors pivots at (50, 30).
        matrix.setRotate(sin, mWidth * anchorX, mHeight * anchorY);
        super.applyTransformation(interpolatedTime, t);
    }
}
