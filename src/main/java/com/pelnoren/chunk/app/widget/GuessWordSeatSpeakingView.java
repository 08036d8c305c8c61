/*
 * Draws concentric rings that grow out from the view's centre and fade near its edge while a
 * speaker talks. onSizeChanged fixes the centre, the largest radius and the ring spacing.
 * setIsSpeaking records when speaking began, and each onDraw derives every ring's radius from the
 * time since then and requests the next frame itself. mNeedDraw, which updateAnimatingStatus
 * recomputes from attach state and visibility, gates that frame loop.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

/**
 * description  猜歌词 座位 : 讲话 时的波纹
 */
public class GuessWordSeatSpeakingView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 波纹颜色
    private int mRippleColor;
    // 绘制中心坐标x
    private float mCenterX;
    // 绘制中心坐标y
    private float mCenterY;
    // 同时显示的波纹数量
    private int mRippleCount;
    // 波纹动画时长
    private long mDuration;
    // 波纹的最大半径
    private float mMaxRadius;
    // 每个波纹之间的半径差
    private float mEachRippleRadiusOffset;
    // 控件是否已附加到窗口
    private boolean isAttached;
    // 是否正在讲话
    private boolean isSpeaking;
    // 请求开始讲话的时间 时间戳
    private long mStartSpeakingTimestamp;
    // 控件是否需要绘制
    private boolean mNeedDraw;

    public GuessWordSeatSpeakingView(Context context) {
        this(context, null);
    }

    public GuessWordSeatSpeakingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuessWordSeatSpeakingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, w=60 and h=80 give a centre of (30, 40) and a largest radius of 30, the
        // biggest circle that fits.
        mCenterX = w / 2.0f;
        mCenterY = h / 2.0f;
        mMaxRadius = Math.min(mCenterX, mCenterY);
        // The rings are spaced evenly from the edge inward, e.g. a radius of 30 with 3 rings gives
        // a step of 15, so the rings start at 30, 15 and 0; a single ring grows from 0 to the edge.
        mEachRippleRadiusOffset = mRippleCount > 1 ? mMaxRadius / (mRippleCount - 1) : mMaxRadius;
    }

    /**
     * Only a real change does anything, so repeated true calls keep the first start time. Turning
     * speaking off also keeps that timestamp, which onDraw then uses to let the rings run out.
     */
    public void setIsSpeaking(boolean isSpeaking) {
        if (this.isSpeaking != isSpeaking) {
            this.isSpeaking = isSpeaking;
            if (isSpeaking) {
                this.mStartSpeakingTimestamp = System.currentTimeMillis();
            }
            updateAnimatingStatus();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        postInvalidateOnAnimation();
        updateAnimatingStatus();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here without requesting another frame is what ends the animation loop while
        // the view is hidden or detached.
        if (!mNeedDraw) {
            return;
        }
        long duration = this.mDuration;
        int rippleCount = this.mRippleCount;
        if (duration <= 0 || rippleCount <= 0) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long passedTime = currentTimeMillis - mStartSpeakingTimestamp;
        // While speaking, the elapsed time wraps into 0..duration, so offsetPercent cycles from 0
        // to 1. Once speaking stops, the time keeps growing and pushes every ring past mMaxRadius.
        if (isSpeaking) {
            passedTime = passedTime % (duration + 1);
        }
        float offsetPercent = passedTime * 1f / duration;
        float curInitRadius;
        float curRadius;
        boolean hasDrawRipple = false;
        for (int i = 0; i < rippleCount; i++) {
            // Rings start one step apart and each moves outward by one step per cycle. With 1000
            // ms, three rings and radius 30 (step 15), at 500 ms the rings sit at 37.5 (skipped),
            // 22.5 and 7.5.
            curInitRadius = (rippleCount - 1 - i) * mEachRippleRadiusOffset;
            curRadius = curInitRadius + offsetPercent * mEachRippleRadiusOffset;
            // When the view has no size every radius is 0 and is skipped, so the division below
            // never sees a zero mMaxRadius.
            if (curRadius > mMaxRadius || !(curRadius > 0)) {
                continue;
            }
            hasDrawRipple = true;
            float realPercent = curRadius / mMaxRadius;
            int alpha;
            // The inner half of the radius draws at alpha 153 (60% of 255), and the outer half
            // fades linearly to 0 at the edge. For example, 22.5 of 30 is 75%, which gives
            // alphaPercent 0.5 and alpha 76.
            if (realPercent <= 0.5f) {
                alpha = 153;
            } else {
                float alphaPercent = 1 - (realPercent - 0.5f) / 0.5f;
                alpha = (int) (255 * 0.6f * alphaPercent);
            }
            mPaint.setAlpha(alpha);
            canvas.drawCircle(mCenterX, mCenterY, curRadius, mPaint);
        }

        // After speaking stops, frames continue only while some ring is still visible, so the loop
        // ends by itself.
        if (isSpeaking || hasDrawRipple) {
            postInvalidateOnAnimation();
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
        mNeedDraw = getVisibility() == View.VISIBLE && isAttached;
        if (mNeedDraw) {
            postInvalidateOnAnimation();
        }
    }

    private void readAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults are opaque white rings, three of them, on a 1000 ms cycle; the duration is
        // never read from an attribute.
        mRippleColor = 0xFFFFFFFF;
        mRippleCount = 3;
        mDuration = 1000;
        if (context != null && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuessWordSeatSpeakingView,
                    defStyleAttr, 0);
            if (typedArray != null) {
                mRippleColor = typedArray.getColor(R.styleable.GuessWordSeatSpeakingView_guessWordSeatSpeakingView_rippleColor, mRippleColor);
                mRippleCount = typedArray.getColor(R.styleable.GuessWordSeatSpeakingView_guessWordSeatSpeakingView_rippleCount, mRippleCount);
                typedArray.recycle();
            }
        }
        mPaint.setColor(mRippleColor);
    }
}
