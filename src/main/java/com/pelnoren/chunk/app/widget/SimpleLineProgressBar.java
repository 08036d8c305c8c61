/*
 * Draws a horizontal progress bar: a filled band between the padding edges, an optional background
 * track, an optional left-to-right gradient built from two or three styled colors, and a vertical
 * anchor tick at a second progress value. Styled attributes are read once in the constructor.
 * onSizeChanged then fixes the geometry and shader, and each setter that changes max, progress or
 * anchor recomputes the X positions and posts a redraw. calculateDrawProgress is the one place the
 * fill's end X is derived, and it notifies the optional listener before invalidating.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

import java.util.Arrays;

/**
 * 这个个控件简化{@link android.widget.ProgressBar}的实现，只使用在绘制水平进度时使用
 */
public class SimpleLineProgressBar extends View {

    /**
     * 当前进度条绘制区域起始X坐标
     */
    private float mStartDrawX;
    /**
     * 当前进度条进度结束X坐标
     */
    private float mEndDrawX;
    /**
     * 当前进度条绘制区域最上方Y坐标
     */
    private float mStartDrawY;
    /**
     * 当前进度条绘制区域的下方Y坐标
     */
    private float mEndDrawY;
    /**
     * 当前进度条中心点Y坐标
     */
    private float mCenterDrawY;
    /**
     * 绘制范围
     */
    private int mDrawRange;
    /**
     * 当前进度条锚定点绘制区域X坐标
     */
    private float mAnchorDrawX;

    /* config  */
    /**
     * 当前进度条主体粗细
     */
    private int mThickness;
    /**
     * 一半主体粗细
     */
    private float mHalfThickness;
    /**
     * 主体渐变色
     */
    private int[] mGradientColors = null;
    /**
     * 渐变色数量占比
     */
    private float[] mGradientColorsPercent = null;
    /**
     * 应用了渐变色之后的画笔shader
     */
    private Shader mProgressShader = null;
    /**
     * 当前进度条进度颜色
     */
    private int mColor;
    /**
     * 当前进度条锚点进度高度
     */
    private int mAnchorHeight;
    /**
     * 一半锚点进度高度
     */
    private float mHalfAnchorHeight;
    /**
     * 当前进度条锚点进度颜色
     */
    private int mAnchorColor;
    /**
     * 用于绘制的画笔
     */
    private final Paint mPaint = new Paint();

    /**
     * 当前进度条最大进度
     */
    private int mMax;
    /**
     * 当前进度条当前进度
     */
    private int mProgress;
    /**
     * 当前进度条锚点进度
     */
    private int mAnchorProgress;
    /**
     * 是否需要绘背景
     */
    private boolean drawBackground;
    /**
     * 当前背景颜色
     */
    private int mBackgroundColor;

    public SimpleLineProgressBar(Context context) {
        this(context, null);
    }

    public SimpleLineProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SimpleLineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Anti-aliasing smooths the edges. The round cap only affects the anchor drawn with
        // drawLine, because drawRect ignores stroke caps.
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // readAttrs resets every config field first, so the values come only from XML attributes
        // or the zero defaults.
        readAttrs(context, attrs, defStyleAttr);
    }

    /**
     * 设置当前进度锚点显示进度
     *
     * @param anchorProgress 需要显示的进度值
     */
    public void setAnchorProgress(int anchorProgress) {
        // Recomputes only on change. calculateDrawProgress also runs here, to notify the listener
        // and post the redraw. A value of zero or below is stored but hides the anchor, since
        // onDraw draws it only when it is above zero.
        if (this.mAnchorProgress != anchorProgress) {
            this.mAnchorProgress = anchorProgress;
            calculateDrawParams();
            calculateDrawProgress();
        }
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int mMax) {
        // A negative max becomes zero. That stops onDraw from drawing anything and collapses both
        // X calculations.
        if (mMax < 0) {
            mMax = 0;
        }

        if (this.mMax != mMax) {
            this.mMax = mMax;

            calculateDrawParams();
            calculateDrawProgress();
        }
    }

    /**
     * 设置当前进度
     *
     * @param progress 需要设置的进度
     */
    public void setProgress(int progress) {
        // Negative progress becomes zero, which onDraw treats as no fill.
        if (progress < 0) {
            progress = 0;
        }

        if (this.mProgress != progress) {
            this.mProgress = progress;

            calculateDrawProgress();
        }
    }

    /**
     * 同时配置{@link #setMax(int)}、{@link #setProgress(int)}和{@link #setAnchorProgress(int)}
     *
     * @param mMax   需要设置的{@link #setMax(int)}
     * @param mProgress  需要设置的{@link #setProgress(int)}
     * @param mAnchorProgress 需要设置的{@link #setAnchorProgress(int)}
     */
    public void config(int mMax, int mProgress, int mAnchorProgress) {
        if (mMax < 0) {
            mMax = 0;
        }
        if (mProgress < 0) {
            mProgress = 0;
        }

        // Batches the three values, so the end X is recomputed and the listener notified at most
        // once, not once per setter.
        boolean progressChanged = false;

        if (this.mMax != mMax) {
            this.mMax = mMax;
            calculateDrawParams();
            progressChanged = true;
        }

        if (this.mProgress != mProgress) {
            this.mProgress = mProgress;
            progressChanged = true;
        }

        if (this.mAnchorProgress != mAnchorProgress) {
            this.mAnchorProgress = mAnchorProgress;
            calculateDrawParams();
            progressChanged = true;
        }

        if (progressChanged) {
            calculateDrawProgress();
        }
    }

    /**
     * 设置是否需要绘制进度条背景
     *
     * @param drawBackground {@code true}绘制背景；无背景不绘
     */
    public void setDrawBackground(boolean drawBackground) {
        if (this.drawBackground != drawBackground) {
            this.drawBackground = drawBackground;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int cWidth = getPaddingStart() + getPaddingEnd();
        // Desired height is the band plus the anchor height plus vertical padding, rounded to
        // nearest. For example, thickness 4, anchor 10 and padding 2+2 give 18.
        int cHeight = (int) (Math.max(mThickness, mAnchorHeight + mThickness) + getPaddingTop() + getPaddingBottom() + 0.5f);

        // When both axes are exact with positive sizes, they are used directly. Otherwise each
        // axis is resolved on its own.
        if (widthMode != MeasureSpec.EXACTLY || widthSize <= 0 || heightMode != MeasureSpec.EXACTLY || heightSize <= 0) {
            // Under UNSPECIFIED the width stays padding-only, which leaves a draw range of zero.
            if (widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
                cWidth = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST && widthSize > 0) {
                // Under AT_MOST the bar has no content width of its own, so it takes the available width.
                cWidth = widthSize;
            }

            if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
                cHeight = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST && heightSize > 0) {
                // AT_MOST can only shrink the desired height to the limit, never grow it.
                if (cHeight > heightSize) {
                    cHeight = heightSize;
                }
            }
        } else {
            cWidth = widthSize;
            cHeight = heightSize;
        }

        // Passes the resolved sizes as exact specs, so View's default measurement records them
        // unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(cWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Draw range is the width between start and end padding. The band is centered vertically
        // in the content area. For example, h 20 with padding 2 and 2 gives center 10, and
        // thickness 4 gives a band from 8 to 12.
        mDrawRange = w - getPaddingStart() - getPaddingEnd();
        mStartDrawX = getPaddingStart();
        mCenterDrawY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        mStartDrawY = mCenterDrawY - mHalfThickness;
        mEndDrawY = mCenterDrawY + mHalfThickness;

        // The shader is rebuilt here because its coordinates depend on the size. It spans the
        // whole draw range, not just the fill, so a partial fill shows only the leading colors.
        // Mismatched or missing arrays fall back to the solid mColor.
        if (mGradientColors != null && mGradientColorsPercent != null && mGradientColors.length == mGradientColorsPercent.length) {
            mProgressShader = new LinearGradient(mStartDrawX, mCenterDrawY, mStartDrawX + mDrawRange, mCenterDrawY, mGradientColors, mGradientColorsPercent, Shader.TileMode.CLAMP);
        } else {
            mProgressShader = null;
        }

        // Both X positions depend on mStartDrawX and mDrawRange, so they must be recomputed after
        // the geometry changes.
        calculateDrawParams();
        calculateDrawProgress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero thickness or zero max skips all drawing.
        if (mThickness > 0 && mMax > 0) {
            if (drawBackground) {
                mPaint.setColor(mBackgroundColor);
                // The single paint is reused across draws, so the shader left over from a previous
                // fill must be cleared, or it would override the background color.
                mPaint.setShader(null);

                canvas.drawRect(mStartDrawX, mStartDrawY, mStartDrawX + mDrawRange, mEndDrawY, mPaint);
            }

            if (mProgress > 0) {
                mPaint.setColor(mColor);
                // When the shader is non-null, it takes over from the solid color.
                mPaint.setShader(mProgressShader);

                canvas.drawRect(mStartDrawX, mStartDrawY, mEndDrawX, mEndDrawY, mPaint);
            }

            if (mAnchorHeight > 0 && mAnchorProgress > 0) {
                mPaint.setColor(mAnchorColor);
                mPaint.setShader(null);

                // Vertical tick centered on the band's center Y, spanning the full anchor height.
                canvas.drawLine(mAnchorDrawX, mCenterDrawY - mHalfAnchorHeight, mAnchorDrawX, mCenterDrawY + mHalfAnchorHeight, mPaint);
            }
        }
    }

    private void readAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults used when there are no attributes or an attribute is absent.
        mAnchorProgress = 0;
        mAnchorHeight = 0;
        mThickness = 0;
        mColor = 0;
        mAnchorColor = 0;
        mMax = 0;
        mProgress = 0;
        drawBackground = false;
        mBackgroundColor = 0;

        // Grows by one slot for each color attribute present, checked in the order 10, 9, 8, so
        // the first one found becomes the gradient start. The mColor fallback passed to getColor
        // is never reached, because hasValue is checked first.
        int[] colors = new int[0];

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleLineProgressBar);
            if (typedArray != null) {
                try {
                    // 主体粗细
                    mThickness = typedArray.getDimensionPixelSize(11, mThickness);
                    // 主体进度颜色
                    mColor = typedArray.getColor(7, mColor);

                    // 主体最大进度
                    mMax = typedArray.getInt(5, 0);
                    // 主体当前进度
                    mProgress = typedArray.getInt(6, 0);

                    // 是否需要绘背景
                    drawBackground = typedArray.getBoolean(4, drawBackground);
                    // 背景颜色
                    mBackgroundColor = typedArray.getColor(3, mBackgroundColor);

                    // 锚点进度高度
                    mAnchorHeight = typedArray.getDimensionPixelSize(1, mAnchorHeight);
                    // 锚点进度值
                    mAnchorProgress = typedArray.getInteger(2, mAnchorProgress);
                    // 锚点进度颜色
                    mAnchorColor = typedArray.getColor(0, mAnchorColor);

                    if (typedArray.hasValue(10)) {
                        colors = Arrays.copyOf(colors, 1);
                        colors[colors.length - 1] = typedArray.getColor(10, mColor);
                    }

                    if (typedArray.hasValue(9)) {
                        colors = Arrays.copyOf(colors, colors.length + 1);
                        colors[colors.length - 1] = typedArray.getColor(9, mColor);
                    }

                    if (typedArray.hasValue(8)) {
                        colors = Arrays.copyOf(colors, colors.length + 1);
                        colors[colors.length - 1] = typedArray.getColor(8, mColor);
                    }
                } finally {
                    // Recycled in finally, so the TypedArray is released even if a read throws.
                    typedArray.recycle();
                }
            }
        }

        // A single color forms no gradient, so the arrays stay null and the solid color is used.
        // Stops are spaced evenly: three colors give 0, 0.5 and 1, and two give 0 and 1. Math.min
        // keeps rounding from exceeding 1.
        if (colors.length > 1) {
            mGradientColors = colors;
            mGradientColorsPercent = new float[colors.length];
            for (int i = 0; i < mGradientColorsPercent.length; i++) {
                mGradientColorsPercent[i] = Math.min(1f, 1f / (colors.length - 1) * i);
            }
        }

        // Halves are computed once for use in onSizeChanged and onDraw.
        this.mHalfAnchorHeight = this.mAnchorHeight / 2f;
        this.mHalfThickness = this.mThickness / 2f;
    }

    private void calculateDrawParams() {
        // The 1f forces float division. For example, start 16, range 400, max 200 and anchor 150
        // give 16 + 300 = 316. With max zero the result is 0, but onDraw draws nothing in that
        // case.
        mAnchorDrawX = mMax > 0 ? (mStartDrawX + mAnchorProgress * 1f / mMax * mDrawRange) : 0;
    }

    private void calculateDrawProgress() {
        // Float division keeps small ratios from truncating. For example, progress 50 of max 200
        // over range 400 from start 16 gives 116. Before onSizeChanged the range is zero, so the
        // end equals the start.
        mEndDrawX = mStartDrawX + (mMax > 0 ? (mProgress * 1f / mMax * mDrawRange) : 0);

        // The listener is called synchronously on the caller's thread after every recompute, even
        // when X is unchanged.
        if (simpleLineProgressBarListener != null) {
            simpleLineProgressBarListener.onProgressXChanged(mEndDrawX);
        }

        // postInvalidate allows the setters to be called from threads other than the UI thread.
        postInvalidate();
    }

    public interface SimpleLineProgressBarListener {
        /**
         * 当进度结束X坐标重新计算时，将会调用
         *
         * @param x 当前进度在绘制区域的结束X坐标
         */
        void onProgressXChanged(float x);
    }

    /**
     * Holds only one listener. Setting a new one replaces the previous one, and null removes it.
     */
    private SimpleLineProgressBarListener simpleLineProgressBarListener;

    public void setSimpleLineProgressBarListener(SimpleLineProgressBarListener simpleLineProgressBarListener) {
        this.simpleLineProgressBarListener = simpleLineProgressBarListener;
    }
}
