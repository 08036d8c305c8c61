/*
 * Draws a three-dot waiting indicator whose dots pulse in opacity on an 800 ms cycle taken from
 * the wall clock. Measurement falls back to a size built from dot radius, gap and padding, and
 * onSizeChanged works out each dot's center. updateAnimatingStatus turns drawing on once the view
 * is visible and attached. From then on onDraw schedules the next frame itself, which keeps the
 * animation running. The paint's color is the base color: each frame alters its alpha per dot and
 * then restores it.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.pelnoren.party.R;

/**
 * AI群加载等待三个小圆点
 */
public class AIChatWaitingView extends View {
    /**
     * Used for measuring and placing centers. onDraw handles at most three dots.
     */
    private final int POINT_COUNT = 3;//圆点数量
    private final Paint mPaint;//画笔
    /**
     * Set only by updateAnimatingStatus. onDraw draws nothing while it is false.
     */
    private boolean mNeedDraw;
    private boolean isAttached;//是否附着在window上
    //初始颜色
    private int mPointColor;
    //圆点半径
    private int mPointRadius;
    //圆点之间的padding
    private int mPointPadding;
    //圆心y坐标
    private float mCenterY;
    //x坐标
    private int[] mPointCenterDrawX;

    public AIChatWaitingView(Context context) {
        this(context, null);
    }

    public AIChatWaitingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AIChatWaitingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        readAttrs(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any dimension that is not an exact positive size gets its content size. Example: radius
        // 10 and gap 5 with no padding give width 3*20+2*5 = 70 and height 20. An AT_MOST limit of
        // 50 clamps the width to 50.
        if (widthMode != MeasureSpec.EXACTLY || widthSize <= 0
                || heightMode != MeasureSpec.EXACTLY || heightSize <= 0) {
            if (widthMode != MeasureSpec.EXACTLY || widthSize <= 0) {
                int width = mPointRadius * POINT_COUNT * 2 + mPointPadding * (POINT_COUNT - 1) + getPaddingStart() + getPaddingEnd();
                if (widthMode == MeasureSpec.AT_MOST && widthSize > 0) {
                    width = Math.min(widthSize, width);
                }
                widthSize = width;
            }
            if (heightMode != MeasureSpec.EXACTLY || heightSize <= 0) {
                int height = mPointRadius * 2 + getPaddingTop() + getPaddingBottom();
                if (heightMode == MeasureSpec.AT_MOST && heightSize > 0) {
                    height = Math.min(heightSize, height);
                }
                heightSize = height;
            }
        }
        // Always passes EXACTLY specs, so the default measuring keeps the computed size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int startPadding = getPaddingStart();
        // Vertical middle of the padded area. Example: h=40, top 4, bottom 6 gives 4+15 = 19.
        mCenterY = topPadding + (h - bottomPadding - topPadding) / 2.0F;
        // With no positive radius there are no centers, and onDraw skips drawing.
        if (mPointRadius <= 0) {
            mPointCenterDrawX = null;
            return;
        }
        mPointCenterDrawX = new int[POINT_COUNT];
        int pointMagin = mPointPadding;
        float firstPointX = startPadding + mPointRadius;
        for (int i = 0; i < POINT_COUNT; i++) {
            // Center i is start + r + i*(2r+gap), rounded. Example: r=10, gap=5, start 0 gives 10,
            // 35, 60.
            mPointCenterDrawX[i] = (int) ((mPointRadius * 2 + pointMagin) * i + firstPointX + 0.5F);
        }
        updateAnimatingStatus();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A visibility change forces a repaint and may start the animation.
        postInvalidateOnAnimation();
        updateAnimatingStatus();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNeedDraw) {
            int[] drawX = this.mPointCenterDrawX;
            if (drawX != null && drawX.length > 0) {
                // Phase within the 800 ms cycle. It comes from the wall clock, so all instances
                // pulse in step.
                long value = System.currentTimeMillis() % 800L;
                int color = mPaint.getColor();
                float alpha;
                // The first dot fades from 1.0 to 0.8 over 0–240 ms, then to 0.6 by 520 ms, then
                // returns to 1.0. Example: value 120 gives fraction 0.5 and alpha 0.9.
                if (value <= 240L) {
                    alpha = 1.0F - calculateFraction(0, 240L, value) * 0.2F;
                } else if (value <= 520L) {
                    alpha = 0.8F - calculateFraction(240L, 520L, value) * 0.2F;
                } else {
                    alpha = calculateFraction(520L, 800L, value) * 0.4F + 0.6F;
                }
                mPaint.setColor(changeColorAlpha(alpha, color));
                canvas.drawCircle(drawX[0], mCenterY, mPointRadius, mPaint);
                if (drawX.length > 1) {
                    // The second dot follows the same curve one phase ahead: 0.6 to 1.0, then to
                    // 0.8, then to 0.6.
                    if (value <= 240L) {
                        alpha = 0.6F + calculateFraction(0, 240L, value) * 0.4F;
                    } else if (value <= 520L) {
                        alpha = 1.0F - calculateFraction(240L, 520L, value) * 0.2F;
                    } else {
                        alpha = 0.8F - calculateFraction(520L, 800L, value) * 0.2F;
                    }
                    mPaint.setColor(changeColorAlpha(alpha, color));
                    canvas.drawCircle(drawX[1], mCenterY, mPointRadius, mPaint);
                    if (drawX.length > 2) {
                        // The third dot holds 0.5, rises to 1.0 by 520 ms, then falls back to 0.5.
                        if (value <= 240L) {
                            alpha = 0.5F;
                        } else if (value <= 520L) {
                            alpha = 0.5F + calculateFraction(240L, 520L, value) * 0.5F;
                        } else {
                            alpha = 1.0F - calculateFraction(520L, 800L, value) * 0.5F;
                        }
                        mPaint.setColor(changeColorAlpha(alpha, color));
                        canvas.drawCircle(drawX[2], mCenterY, mPointRadius, mPaint);
                    }
                }
                // Restores the base color so the next frame scales the original alpha, not an
                // already reduced one.
                mPaint.setColor(color);
                // Schedules the next frame, which keeps the loop going.
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        updateAnimatingStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        updateAnimatingStatus();
    }

    private void updateAnimatingStatus() {
        if (getVisibility() == View.VISIBLE && isAttached) {
            mNeedDraw = true;
            postInvalidateOnAnimation();
        }
    }

    private void readAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults are in pixels, because they are the fallbacks for getDimensionPixelSize.
        mPointColor = Color.WHITE;
        mPointRadius = 10;
        mPointPadding = 5;
        if (context != null && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AIChatWaitingView, defStyleAttr, 0);
            if (typedArray != null) {
                this.mPointColor = typedArray.getColor(R.styleable.AIChatWaitingView_dot_color, this.mPointColor);
                this.mPointRadius = typedArray.getDimensionPixelSize(R.styleable.AIChatWaitingView_dot_radius, this.mPointRadius);
                this.mPointPadding = typedArray.getDimensionPixelSize(R.styleable.AIChatWaitingView_dot_padding, this.mPointPadding);
                typedArray.recycle();
            }
        }
        mPaint.setColor(mPointColor);
    }

    private float calculateFraction(long startValue, long endValue, long value) {
        // Linear position in 0–1. Example: (240, 520, 380) gives 0.5.
        return (value - startValue) * 1.0F / (endValue - startValue);
    }

    /**
     * 将颜色值的alpha通道改变为指定的alpha通道。
     * <p>
     * 注意：alpha的值应该为0至1之间的值
     *
     * @param alpha 透明度
     * @param color 颜色值
     * @return 颜色值
     */
    private int changeColorAlpha(@FloatRange(from = 0, to = 1) float alpha, @ColorInt int color) {
        // Scales the existing alpha channel and keeps RGB. Example: 0xFFFFFFFF with 0.5 gives
        // alpha 127 (255*0.5 truncated).
        return alpha == 1 ? color : (int) (((color >> 24) & 0xFF) * alpha) << 24 | (color & 0x00FFFFFF);
    }

}
