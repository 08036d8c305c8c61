package com.pelnoren.chunk.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A flash of light sweeping across the view, again and again, while the animation runs.
 */
public class LightningView extends View {

    private static final long SWEEP_DURATION_MILLIS = 2000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimator;
    private float mFraction = -1f;

    public LightningView(Context context) {
        this(context, null);
    }

    public LightningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A slanted band, a third of the width, white in the middle and clear at its edges.
        mPaint.setShader(new LinearGradient(0, 0, w / 3f, h,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
    }

    public void startAnimation() {
        stopAnimation(false);
        mAnimator = ValueAnimator.ofFloat(-0.4f, 1.1f);
        mAnimator.setDuration(SWEEP_DURATION_MILLIS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    /**
     * @param clear whether to take the light off the view too (otherwise it stays where it is)
     */
    public void stopAnimation(boolean clear) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (clear) {
            mFraction = -1f;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFraction < -0.5f || mPaint.getShader() == null) {
            return;
        }
        mMatrix.setTranslate(getWidth() * mFraction, 0);
        mPaint.getShader().setLocalMatrix(mMatrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }
}
