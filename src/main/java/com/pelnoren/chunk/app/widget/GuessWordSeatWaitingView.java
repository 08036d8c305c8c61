/*
 * Shows one of four seat placeholders chosen by setState: a row of dots bouncing one after
 * another, a centred text label, the same dots standing still, or a centred drawable. readAttrs
 * fixes sizes, colours, timings and the total cycle length. onSizeChanged then lays out the dot
 * centres, the text baseline offset and the drawable bounds from the view size. onDraw paints the
 * current state, and only the bouncing state keeps requesting frames, while mNeedDraw (from attach
 * state and visibility) gates all drawing.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

/**
 * description  猜歌词 座位 显示 : 待开始的点 跳动的动画
 */
public class GuessWordSeatWaitingView extends View {
    private final int POINT_COUNT = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    // 圆点颜色
    private int mPointColor;
    // 圆点半径
    private int mPointRadius;
    // 圆点之间间距
    private int mPointPadding;
    // 单次波动 圆点 y 偏移量的最大值
    private int mPointOffsetYRange;
    // 圆点数量
    private int mPointCount;
    // 绘制中心坐标x
    private float mCenterX;
    // 绘制中心坐标y
    private float mCenterY;
    // 单个点 上下跳动一个来回的时长
    private long mPointDuration;
    // 这一轮所有点, 开始依次启动动画之间时长偏移
    private long mPointPrepStartOffset;
    // 一轮结束 开始下一轮之间的等待时长
    private long mPointWaitingDuration;
    // 所有点完成一轮 上下波动 + 等待下一轮的时长
    private long mDuration;
    // 控件是否已附加到窗口
    private boolean isAttached;
    // 控件是否需要绘制
    private boolean mNeedDraw;
    // 每个点绘制的中心 x 坐标
    private int[] mPointCenterDrawX;
    /**
     * This is the label for the text state; readAttrs replaces a missing attribute with an empty
     * string.
     */
    private String mText;
    private int mTextSize;
    /**
     * This is the baseline shift from the vertical centre, set in onSizeChanged from the text
     * paint's font metrics.
     */
    private float mTextDrawOffsetY;
    private int mTextColor;
    /**
     * A single buffer is filled by onSizeChanged, so no metrics object is allocated on each
     * layout.
     */
    private final Paint.FontMetrics mFontMetrics;
    /**
     * The drawable is drawn only in the seat state; its bounds come from onSizeChanged, sized by
     * the two fields below (100 px each by default).
     */
    private Drawable mSeatDrawable;
    private int mSeatDrawableWidth;
    private int mSeatDrawableHeight;

    /**
     * These are the values setState expects; any other value makes onDraw paint nothing.
     */
    public static final int STATE_POINT_ANIMATING = 1;
    public static final int STATE_TEXT = 2;
    public static final int STATE_POINT_STATIC = 3;
    public static final int STATE_SEAT = 4;

    private int mState = STATE_POINT_ANIMATING;

    public GuessWordSeatWaitingView(Context context) {
        this(context, null);
    }

    public GuessWordSeatWaitingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuessWordSeatWaitingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The text style is set before readAttrs, which then only adds size and colour. The
        // metrics buffer must exist before onSizeChanged reads into it.
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mFontMetrics = new Paint.FontMetrics();
        readAttrs(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCenterX = w / 2.0f;
        mCenterY = h / 2.0f;
        int pointCount = mPointCount;
        int pointRadius = mPointRadius;
        // The row width is all the diameters plus the gaps between dots, and the row is centred.
        // With w=100, three dots of radius 10 and padding 5, the row is 70 wide, startX is 25, and
        // the centres are 25, 50 and 75, each rounded to the nearest pixel.
        if (pointCount > 0 && pointRadius > 0) {
            mPointCenterDrawX = new int[pointCount];
            int padding = mPointPadding;
            int realWidth = pointCount * 2 * pointRadius + padding * (pointCount - 1);
            float startX = pointRadius + (w - realWidth) / 2.0f;
            for (int i = 0; i < pointCount; i++) {
                mPointCenterDrawX[i] = (int) (startX + i * (2 * pointRadius + padding) + 0.5f);
            }
            // A new layout restarts the frame loop when drawing is allowed.
            updateAnimatingStatus();
        } else {
            // With no dots, both dot states draw nothing.
            mPointCenterDrawX = null;
        }
        // 对齐文字中心与中心点
        mTextPaint.getFontMetrics(mFontMetrics);
        // Ascent is negative and descent positive, so this moves the baseline down until the
        // glyphs' visual middle sits on mCenterY. For example, ascent -20 and descent 6 give an
        // offset of 7.
        mTextDrawOffsetY = (-mFontMetrics.ascent - mFontMetrics.descent) / 2.0f;
        if (mSeatDrawable != null) {
            // Each side is inset by half the spare space, so w=150 with a 100 px drawable gives
            // bounds 25..125. After rounding the box can differ from the requested size by a
            // pixel, and a drawable larger than the view gets negative insets.
            int actualDrawWidth = (int) ((w - mSeatDrawableWidth) / 2.0f + 0.5f);
            int actualDrawHeight = (int) ((h - mSeatDrawableHeight) / 2.0f + 0.5f);
            mSeatDrawable.setBounds(actualDrawWidth, actualDrawHeight, w - actualDrawWidth, h - actualDrawHeight);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The invalidate runs on every call; updateAnimatingStatus then decides whether drawing
        // and the frame loop may run.
        postInvalidateOnAnimation();
        updateAnimatingStatus();
    }

    public void setState(int state) {
        // Only a real change causes a redraw, and switching to the bouncing state restarts its
        // frame loop through that redraw.
        if (mState != state) {
            mState = state;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mNeedDraw) {
            return;
        }
        if (mState == STATE_POINT_ANIMATING) {
            int[] pointCenterDrawX = mPointCenterDrawX;
            long duration = mDuration;
            long pointDuration = mPointDuration;
            long prepStartOffset = mPointPrepStartOffset;
            if (pointCenterDrawX != null && pointCenterDrawX.length > 0 && duration > 0) {
                long currentTimeMillis = System.currentTimeMillis();
                // The phase comes from the wall clock modulo the cycle, not from a start time, so
                // every such view bounces in step. With the defaults the cycle is 1750 ms.
                long time = currentTimeMillis % duration;
                for (int i = 0; i < pointCenterDrawX.length; i++) {
                    // Each dot starts pointDuration - prepStartOffset later than the one before,
                    // which is 375 ms with the defaults. The dots start at 0, 375 and 750 ms, and
                    // the last lands at 1250 ms, leaving 500 ms of rest; before its start a dot
                    // sits on the centre line.
                    long pointTime = time + i * prepStartOffset - i * pointDuration;
                    if (pointTime <= 0) {
                        canvas.drawCircle(pointCenterDrawX[i], mCenterY, mPointRadius, mPaint);
                        continue;
                    }
                    // Once its bounce is over, pointTime exceeds pointDuration, which
                    // calculateOffsetYPercent clamps back to zero lift.
                    float offsetPercent = calculateOffsetYPercent(pointTime, pointDuration);
                    canvas.drawCircle(pointCenterDrawX[i], mCenterY - offsetPercent * mPointOffsetYRange,
                            mPointRadius, mPaint);
                }
                // The next frame is requested unconditionally, so the loop runs until the state
                // changes or mNeedDraw turns false.
                postInvalidateOnAnimation();
            }
        } else if (mState == STATE_TEXT) {
            // The text is drawn once per invalidate; this state and the two below run no frame
            // loop.
            if (mText != null && mText.length() > 0) {
                canvas.drawText(mText, mCenterX, mCenterY + mTextDrawOffsetY, mTextPaint);
            }
        } else if (mState == STATE_POINT_STATIC) {
            int[] pointCenterDrawX = mPointCenterDrawX;
            if (pointCenterDrawX != null) {
                for (int offsetX : pointCenterDrawX) {
                    canvas.drawCircle(offsetX, mCenterY, mPointRadius, mPaint);
                }
            }
        } else if (mState == STATE_SEAT) {
            if (mSeatDrawable != null) {
                mSeatDrawable.draw(canvas);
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
        // The view must be both attached and VISIBLE; once either fails, the bouncing loop stops
        // at the next onDraw.
        mNeedDraw = getVisibility() == View.VISIBLE && isAttached;
        if (mNeedDraw) {
            postInvalidateOnAnimation();
        }
    }

    private void readAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults are raw pixels and milliseconds, used whenever no attributes are given or an
        // attribute is absent.
        mPointColor = 0xFFFFFFFF;
        mPointRadius = 10;
        mPointPadding = 5;
        mPointCount = 3;
        mPointDuration = 500;
        mPointPrepStartOffset = 125;
        mPointWaitingDuration = 500;
        mPointOffsetYRange = 10;
        mTextSize = 20;
        mTextColor = 0xFFFFFFFF;
        mText = "";
        if (context != null && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuessWordSeatWaitingView,
                    defStyleAttr, 0);
            if (typedArray != null) {
                mPointColor = typedArray.getColor(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_pointColor, mPointColor);
                mPointRadius = typedArray.getDimensionPixelSize(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_pointRadius,
                        mPointRadius);
                mPointPadding = typedArray.getDimensionPixelSize(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_pointPadding,
                        mPointPadding);
                mPointOffsetYRange = typedArray.getDimensionPixelSize(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_pointOffsetYRange,
                        mPointOffsetYRange);
                mPointCount = typedArray.getInteger(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_pointCount,
                        mPointCount);
                mPointDuration = typedArray.getInteger(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_pointDuration,
                        (int) mPointDuration);
                mPointWaitingDuration = typedArray.getInteger(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_pointWaitingDuration,
                        (int) mPointWaitingDuration);
                mPointPrepStartOffset = typedArray.getInteger(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_pointPrepStartOffset,
                        (int) mPointPrepStartOffset);
                mTextSize = typedArray.getDimensionPixelSize(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_textSize,
                        mTextSize);
                mTextColor = typedArray.getColor(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_textColor,
                        mTextColor);
                // getString yields null when the attribute is absent; the check after the block
                // turns that into an empty string.
                mText = typedArray.getString(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_text);
                mSeatDrawable = typedArray.getDrawable(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_seatDrawable);
                mSeatDrawableWidth = typedArray.getDimensionPixelSize(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_seatDrawableWidth, 100);
                mSeatDrawableHeight = typedArray.getDimensionPixelSize(R.styleable.GuessWordSeatWaitingView_guessWordSeatWaitingView_seatDrawableHeight, 100);
                typedArray.recycle();
            }
        }
        mPaint.setColor(mPointColor);
        // The cycle is all the dot bounces, minus the overlap between consecutive starts, plus the
        // rest period. With the defaults: 3*500 - 2*125 + 500 = 1750 ms, which matches the last
        // dot landing at 1250 ms plus 500 ms of rest.
        mDuration = mPointCount * mPointDuration - (mPointCount - 1) * mPointPrepStartOffset + mPointWaitingDuration;
        if (mText == null) {
            mText = "";
        }
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
    }

    /**
     * Maps time within one bounce to a triangular lift factor: 0 at the start, 1 at half the
     * duration, 0 at the end, clamped outside that range. For example, 125 of 500 ms gives percent
     * 0.25 and a lift of 0.5.
     */
    private float calculateOffsetYPercent(long time, long duration) {
        float percent = time * 1f / duration;
        if (percent > 1f) {
            percent = 1f;
        } else if (percent < 0) {
            percent = 0;
        }
        if (percent <= 0.5f) {
            return percent * 2;
        } else {
            return (1 - percent) * 2;
        }
    }
}
