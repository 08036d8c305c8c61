/*
 * Draws a horizontal pill-shaped progress bar inside the padding. It has an optional full-length
 * background track, a foreground whose right end sits at progress/max of the track width, and an
 * optional vertical anchor line at anchor/max. Attributes are read once in the constructor.
 * onSizeChanged then fixes the track geometry, clip path and gradient shader. Every change to
 * size, max, progress or anchor recomputes the cached x positions, reports the new progress end to
 * the listener and posts a redraw.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

import java.util.Arrays;

/**
 * 圆头直线进度条
 **/
public class SimpleRoundLineProgressBar extends View {

    /**
     * Reused on every draw so onDraw allocates nothing; it holds the background bounds and then
     * the foreground bounds in turn.
     */
    private final RectF mRect = new RectF();
    /**
     * Pill-shaped outline of the whole track, rebuilt in onSizeChanged. It is used as the clip for
     * the foreground, whose rectangle reaches past the track start.
     */
    private final Path mPath = new Path();

    /**
     * 最大值
     **/
    private int mMax;
    /**
     * 当前进度值
     **/
    private int mProgress;

    /**
     * 进度要绘制背景
     **/
    private boolean drawBackground;

    /**
     * 整个进度条在控件里的可绘区域的X轴起点
     **/
    private float mStartDrawX;
    /**
     * 当前进度在控件里的X轴终点
     **/
    private float mEndDrawX;


    /**
     * 背景颜色
     **/
    private int mBackgroundColor;
    /**
     * 前景颜色
     **/
    private int mColor;
    /**
     * 锚点颜色
     **/
    private int mAnchorColor;

    /**
     * 是否启用渐变色进度条
     * 此数组的长度决定了渐变色的数量
     * 通过配置渐变色属性开启渐变色
     **/
    private int[] mGradientColors = null;
    /**
     * 每个颜色有对应的百分比
     * 给GradientColors使用, 因为{@link LinearGradient}的百分比参数的类型为float, 所以也用float
     */
    private float[] mGradientColorsPercent = null;
    /**
     * 如果开启渐变色进度条, 要有处理变换的着色器
     **/
    private Shader mProgressShader = null;

    /**
     * 线的厚度
     **/
    private int mThickness;
    /**
     * 一半的线的厚度, 仅用于绘制
     **/
    private float mHalfThickness;

    /**
     * One paint is shared by all three drawing steps. Each step sets its own color and shader
     * first, because a leftover shader would override the color.
     */
    private final Paint mPaint = new Paint();

    /**
     * Paint settings are applied before readAttrs. Draw positions keep their zero defaults until
     * onSizeChanged gives the view a size.
     */
    public SimpleRoundLineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        readAttrs(context, attrs, defStyleAttr);
    }

    /**
     * 进度位置回调
     */
    public void setSimpleRoundProgressBarListener(SimpleRoundProgressBarListener simpleRoundProgressBarListener) {
        this.simpleRoundProgressBarListener = simpleRoundProgressBarListener;
    }

    /**
     * Optional. It is called from calculateDrawProgress with the foreground end x every time that
     * method runs, including runs where the value did not change.
     */
    private SimpleRoundProgressBarListener simpleRoundProgressBarListener;

    public SimpleRoundLineProgressBar(Context context) {
        this(context, null);
    }

    public SimpleRoundLineProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * 进度条锚点在进度条上的X轴位置
     **/
    private int mAnchorProgress;
    /**
     * 进度条锚点在控件上的X轴位置, 绘制的时候直接用, 只要改{@link #mAnchorProgress}就好了
     **/
    private float mAnchorDrawX;
    /**
     * 锚点的高, 锚点是一条竖线.
     **/
    private int mAnchorHeight;
    /**
     * 一半锚点的高. 仅用于绘制
     **/
    private float mHalfAnchorHeight;

    /**
     * Only a changed value triggers work. The anchor x is recomputed, then calculateDrawProgress
     * posts the redraw that shows the moved anchor and notifies the listener.
     */
    public void setAnchorProgress(int anchorProgress) {
        if (mAnchorProgress != anchorProgress) {
            mAnchorProgress = anchorProgress;
            calculateDrawParams();
            // 因为更新锚点可能影响进度, 所以也要更新进度
            calculateDrawProgress();
        }
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Negative values are clamped to 0. With max 0 the anchor x becomes 0, the progress end stays
     * at the track start, and onDraw draws nothing.
     */
    public void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (mMax != max) {
            mMax = max;
            calculateDrawParams();
            // 因为更新锚点可能影响进度, 所以也要更新进度
            calculateDrawProgress();
        }
    }

    /**
     * Only negatives are clamped, so a value above max puts the end x past the track end. The clip
     * path still keeps the drawn foreground inside the track. The anchor x does not depend on
     * progress, so only the progress end is recomputed.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (mProgress != progress) {
            mProgress = progress;
            calculateDrawProgress();
        }
    }

    /**
     * Applies all three values at once but recomputes the progress end, notifies the listener and
     * posts a redraw at most once, instead of once per setter. The anchor x depends on both max
     * and anchor, so it is recomputed after either changes.
     */
    public void config(int max, int progress, int anchorProgress) {
        if (max < 0) {
            max = 0;
        }
        if (progress < 0) {
            progress = 0;
        }
        boolean update = false;
        if (mMax != max) {
            mMax = max;
            calculateDrawParams();
            update = true;
        }
        if (mProgress != progress) {
            mProgress = progress;
            update = true;
        }
        if (mAnchorProgress != anchorProgress) {
            mAnchorProgress = anchorProgress;
            calculateDrawParams();
            update = true;
        }
        if (update) {
            // 因为配置可能影响进度显示, 所以也要更新进度
            calculateDrawProgress();
        }
    }

    /**
     * 设置是否绘制背景线(进度底色)
     */
    public void setDrawBackground(boolean drawBackground) {
        // Only the background flag changes, so no positions need recomputing; a redraw is enough.
        if (this.drawBackground != drawBackground) {
            this.drawBackground = drawBackground;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A dimension that is not fixed falls back to padding plus content. The content width is
        // zero, so width is just the horizontal padding. The content height is the thickness plus
        // the anchor height: thickness 8, anchor height 12 and vertical padding 2 and 2 give 24.
        // AT_MOST caps these fallbacks at its size, and the result always goes to super as
        // EXACTLY.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width, height;

        final int horizontalPadding = getPaddingStart() + getPaddingEnd();
        // The max keeps at least the line thickness even if the anchor height is below zero.
        final int verticalPadding = (int) (Math.max(mThickness, mAnchorHeight + mThickness) + getPaddingTop() + getPaddingBottom() + 0.5f);

        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0 && heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
            width = widthSize;
            height = heightSize;
        } else {
            if (widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
                width = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST && widthSize > 0) {
                width = Math.min(widthSize, horizontalPadding);
            } else {
                width = horizontalPadding;
            }
            if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
                height = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST && heightSize > 0) {
                height = Math.min(heightSize, verticalPadding);
            } else {
                height = verticalPadding;
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * 整个进度条的中心Y坐标
     **/
    private float mCenterDrawY;

    /**
     * 线垂直绘制上下坐标
     **/
    private float mStartDrawY;
    private float mEndDrawY;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The track spans the width inside start and end padding and is centered in the padded
        // height. Height 24 with padding 2 and 2 gives center y 12, and thickness 8 then gives a
        // track from y 8 to 16.
        mDrawRange = w - getPaddingStart() - getPaddingEnd();

        mStartDrawX = getPaddingStart();
        mCenterDrawY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2.0f;
        mStartDrawY = mCenterDrawY - mHalfThickness;
        mEndDrawY = mCenterDrawY + mHalfThickness;

        mPath.reset();
        // A corner radius of half the thickness turns both ends into semicircles, matching the
        // drawn background.
        mPath.addRoundRect(mStartDrawX, mStartDrawY, mStartDrawX + mDrawRange, mEndDrawY, mHalfThickness, mHalfThickness, Path.Direction.CCW);

        final int[] colors = mGradientColors;
        final float[] colorsPercent = mGradientColorsPercent;
        // The gradient spans the whole track, not the current progress, so each color stays at a
        // fixed position as progress changes. Without two arrays of equal length there is no
        // shader, and the plain color applies.
        if (colors != null && colorsPercent != null && colors.length == colorsPercent.length) {
            mProgressShader = new LinearGradient(mStartDrawX, mCenterDrawY,
                    mStartDrawX + mDrawRange, mCenterDrawY, colors, colorsPercent, Shader.TileMode.CLAMP);
        } else {
            mProgressShader = null;
        }

        // Start and range changed, so both cached x positions must be recomputed from them.
        calculateDrawParams();
        // 因为大小变化可能影响进度显示, 所以也要更新进度
        calculateDrawProgress();
    }

    /**
     * 控件x总绘制空间(padding以内的空间)
     **/
    private int mDrawRange;

    @Override
    protected void onDraw(Canvas canvas) {
        // 线的厚度 0 或 没有最大值 进度条无需绘制
        if ((mThickness <= 0) || (mMax <= 0)) {
            return;
        }
        if (drawBackground) {
            mPaint.setColor(mBackgroundColor);
            mPaint.setShader(null);
            mRect.set(mStartDrawX, mStartDrawY, mStartDrawX + mDrawRange, mEndDrawY);
            canvas.drawRoundRect(mRect, mHalfThickness, mHalfThickness, mPaint);
        }


        // 前景进度条
        if (mProgress > 0) {
            // The foreground is a track-length pill shifted left so its rounded right end sits at
            // mEndDrawX. Clipping to the track path cuts off the part left of the track start:
            // start 0, range 200 and end 50 give a rectangle from -150 to 50, of which 0 to 50
            // shows. save and restore remove the clip before the anchor is drawn.
            canvas.save();
            canvas.clipPath(mPath);

            mPaint.setColor(mColor);
            // With a gradient, the shader replaces the color, so mColor only shows when no
            // gradient was configured.
            mPaint.setShader(mProgressShader);
            mRect.set(mEndDrawX - mDrawRange, mStartDrawY, mEndDrawX, mEndDrawY);
            canvas.drawRoundRect(mRect, mHalfThickness, mHalfThickness, mPaint);
            canvas.restore();
        }

        // 锚点
        if ((mAnchorHeight > 0) && (mAnchorProgress > 0)) {
            // The anchor is drawn last, on top of both bars, as a vertical line centered on the
            // track; an anchor value of 0 or less is skipped.
            mPaint.setColor(mAnchorColor);
            mPaint.setShader(null);
            canvas.drawLine(mAnchorDrawX, mCenterDrawY - mHalfAnchorHeight, mAnchorDrawX, mCenterDrawY + mHalfAnchorHeight, mPaint);
        }
    }

    /**
     * 读取各属性
     */
    private void readAttrs(Context context, AttributeSet attrs, int defStyle) {

        // Every field starts at zero or false, so without attributes the bar has no max and draws
        // nothing until it is configured.
        mAnchorProgress = 0;
        mAnchorHeight = 0;
        mThickness = 0;
        mColor = 0;
        mAnchorColor = 0;

        mMax = 0;
        mProgress = 0;
        drawBackground = false;
        mBackgroundColor = 0;

        // 以下是处理渐变色的数组, 用来暂存颜色
        // 当依次设置变色属性时需要把每一种颜色都保存下来
        // 使用Arrays.copyOf逐个扩容
        // mGradientColors 只能在所有属性读取完以后决定为 null 还是一个实际颜色数组!
        int[] gradientColors = new int[0];

        if (attrs != null) {
            // The attribute array is recycled in the finally block, even if a read throws.
            TypedArray data = context.obtainStyledAttributes(attrs, R.styleable.SimpleRoundLineProgressBar);
            if (data != null) {
                try {
                    // Values are read by fixed index into the styleable array. Max and progress
                    // default to 0 rather than to the current fields.
                    mThickness = data.getDimensionPixelSize(11, mThickness);
                    mColor = data.getColor(7, mColor);
                    mMax = data.getInt(5, 0);
                    mProgress = data.getInt(6, 0);
                    drawBackground = data.getBoolean(4, drawBackground);
                    mBackgroundColor = data.getColor(3, mBackgroundColor);
                    mAnchorHeight = data.getDimensionPixelSize(1, mAnchorHeight);
                    mAnchorProgress = data.getInteger(2, mAnchorProgress);
                    mAnchorColor = data.getColor(0, mAnchorColor);

                    // 渐变色可配置多个颜色, 依次读取
                    if (data.hasValue(10)) {
                        // Each gradient color attribute that is present grows the array by one, in
                        // the order of these three checks, so absent ones leave no gap. A missing
                        // color value falls back to mColor.
                        gradientColors = Arrays.copyOf(gradientColors, gradientColors.length + 1);
                        final int index = gradientColors.length - 1;
                        gradientColors[index] = data.getColor(10, mColor);
                    }
                    if (data.hasValue(9)) {
                        gradientColors = Arrays.copyOf(gradientColors, gradientColors.length + 1);
                        final int index = gradientColors.length - 1;
                        gradientColors[index] = data.getColor(9, mColor);
                    }
                    if (data.hasValue(8)) {
                        gradientColors = Arrays.copyOf(gradientColors, gradientColors.length + 1);
                        final int index = gradientColors.length - 1;
                        gradientColors[index] = data.getColor(8, mColor);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        // A gradient needs at least two colors; with zero or one, both gradient fields stay null
        // and onSizeChanged uses no shader. Stops are evenly spaced, so three colors give 0, 0.5
        // and 1, and the min keeps float rounding from passing 1.
        if (gradientColors.length > 1) {
            mGradientColors = gradientColors;
            mGradientColorsPercent = new float[mGradientColors.length];
            for (int i = 0; i < mGradientColorsPercent.length; i++) {
                mGradientColorsPercent[i] = Math.min((1.0f / (mGradientColors.length - 1) * i), 1);
            }
        }

        // The halves are cached so layout and drawing do not divide each time.
        mHalfAnchorHeight = mAnchorHeight / 2.0f;
        mHalfThickness = mThickness / 2.0f;
    }

    /**
     * 计算锚点的绘制X轴坐标
     */
    private void calculateDrawParams() {
        // Maps the anchor linearly onto the track: start 10, range 200, max 100 and anchor 25 give
        // 10 + 0.25 × 200 = 60. Multiplying by 1.0f first avoids integer division.
        mAnchorDrawX = mMax > 0 ?
                (mStartDrawX + ((mAnchorProgress * 1.0f / mMax) * mDrawRange))
                :
                0;
    }

    /**
     * 计算进度条的结束X轴坐标
     */
    private void calculateDrawProgress() {
        // The same mapping applies to progress: start 10, range 200 and progress 50 of 100 put the
        // end at 110. With max 0 the end stays at the track start.
        mEndDrawX = mStartDrawX + (mMax > 0 ?
                ((mProgress * 1.0f / mMax) * mDrawRange)
                :
                0);
        // The listener runs on the caller's thread before the redraw is posted.
        if (simpleRoundProgressBarListener != null) {
            simpleRoundProgressBarListener.onProgressXChanged(mEndDrawX);
        }
        postInvalidate();
    }

    /**
     * Receives the x of the foreground end in this view's own coordinates after each recompute.
     */
    public interface SimpleRoundProgressBarListener {
        void onProgressXChanged(float progressX);
    }
}
