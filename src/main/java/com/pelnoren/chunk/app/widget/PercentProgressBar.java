/*
 * Draws a rounded progress bar: a rounded background across the padded area, a rounded fill whose
 * right edge follows progress/max, and centered text made of the whole percentage plus a suffix.
 * init reads colors, text size, boldness, progress, max and suffix from XML once. onLayout then
 * fixes the content rectangle, corner radius and text baseline from the padded bounds. Every
 * progress or max change goes through calculatePercent, which moves the fill edge, rebuilds the
 * text and posts a redraw only when the integer percent changes or a suffix change asks for one.
 * The color and text-style setters update their paint and post a redraw directly.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

/**
 * 以百分比文字显示进度的圆角进度条控件<br>
 * 可以指定背景色,文字颜色,文字后缀,进度条颜色等<br>
 */
public class PercentProgressBar extends View {
    private int mBackgroundColor, mProgressColor;
    private int mProgress, mMax, mTextSize, mTextColor;
    private boolean isBoldText;
    private String mPostFix;
    private float mRadius;
    private String mPercentText;
    /**
     * Starts at -1, which the computed percent cannot reach because progress and max are kept
     * non-negative, so the first calculatePercent always sees a change and builds mPercentText.
     */
    private int mPercentNumber = -1;

    //绘制相关
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContentRect = new RectF();
    /**
     * Shares left, top and bottom with mContentRect, set in onLayout; only right is moved, by
     * calculatePercent.
     */
    private final RectF mProgressRect = new RectF();
    private float mDrawTextX;
    private float mDrawTextY;

    public PercentProgressBar(Context context) {
        this(context, null);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PercentProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PercentProgressBar);
        mBackgroundColor = Color.BLACK;
        mProgressColor = Color.WHITE;
        mProgress = 10;
        mMax = 100;
        mTextSize = 20;
        mTextColor = Color.RED;
        isBoldText = false;


        if (attributes != null) {
            mBackgroundColor = attributes.getColor(R.styleable.PercentProgressBar_percentProgressBar_backgroundColor, Color.BLACK);
            mProgressColor = attributes.getColor(R.styleable.PercentProgressBar_percentProgressBar_progressColor, mProgressColor);
            mProgress = attributes.getInt(R.styleable.PercentProgressBar_percentProgressBar_progress, mProgress);
            mMax = attributes.getInt(R.styleable.PercentProgressBar_percentProgressBar_max, mMax);
            // Dimension values come back as whole pixels; the default of 20 is used as pixels as
            // it stands.
            mTextSize = attributes.getDimensionPixelSize(R.styleable.PercentProgressBar_percentProgressBar_textSize, mTextSize);
            mTextColor = attributes.getColor(R.styleable.PercentProgressBar_percentProgressBar_textColor, mTextColor);
            isBoldText = attributes.getBoolean(R.styleable.PercentProgressBar_percentProgressBar_isBoldText, isBoldText);
            mPostFix = attributes.getString(R.styleable.PercentProgressBar_percentProgressBar_postFix);
            attributes.recycle();
        }
        //把值设置到对应的画笔
        mBackgroundPaint.setColor(mBackgroundColor);
        mProgressPaint.setColor(mProgressColor);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setFakeBoldText(isBoldText);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // A missing suffix becomes empty so the text built in calculatePercent never contains
        // "null".
        if (mPostFix == null)
            mPostFix = "";
        // Negative max or progress from XML are clamped to 0 so the percent is never negative;
        // progress above max is left as is, e.g. 150 of 100 gives 150 and a fill 1.5 times the
        // content width.
        if (mMax < 0)
            mMax = 0;
        if (mProgress < 0)
            mProgress = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are turned into view-local coordinates and inset by padding, e.g. width 200 with
        // padding 10 on each side gives left 10 and right 190.
        mContentRect.set(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(), bottom - top - getPaddingBottom());
        mProgressRect.left = mContentRect.left;
        mProgressRect.top = mContentRect.top;
        mProgressRect.bottom = mContentRect.bottom;
        // Half the height makes both ends of the bar semicircular.
        mRadius = mContentRect.height() / 2f;
        // The text position and the fill edge both depend on mContentRect, so they are recomputed
        // after every layout.
        calculateTextDrawLocation();
        calculatePercent(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background first, then the fill over it, then the text on top; another order would hide
        // the fill or the text.
        canvas.drawRoundRect(mContentRect, mRadius, mRadius, mBackgroundPaint);
        canvas.drawRoundRect(mProgressRect, mRadius, mRadius, mProgressPaint);
        canvas.drawText(mPercentText, mDrawTextX, mDrawTextY, mTextPaint);
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Negative values are ignored rather than clamped, and an unchanged value skips
        // recalculation.
        if (max >= 0)
            if (mMax != max) {
                mMax = max;
                calculatePercent(false);
            }
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        if (progress < 0)
            return;
        if (mProgress != progress) {
            mProgress = progress;
            calculatePercent(false);
        }
    }

    /**
     * 一次性设置进度与最大值
     */
    public void setProgressAndMax(int progress, int max) {
        // Both values are applied before a single calculatePercent, so the fill and text are
        // computed once from the new pair; each value is still skipped on its own if negative or
        // unchanged.
        boolean changed = false;
        if (max >= 0) {
            if (mMax != max) {
                mMax = max;
                changed = true;
            }
        }
        if (progress >= 0) {
            if (mProgress != progress) {
                mProgress = progress;
                changed = true;
            }
        }
        if (changed)
            calculatePercent(false);
    }

    private void calculatePercent(boolean redrawByPostFix) {
        int oldPercentNumber = mPercentNumber;
        // A max of 0 counts as full to avoid dividing by zero. Example: progress 37 of max 200
        // gives 0.185, percent 18 after truncation, and a fill edge at left + 0.185 × width.
        float percentF = mMax == 0 ? 1f : ((1.0f * mProgress) / mMax);
        mPercentNumber = (int) (percentF * 100);
        // The fill edge moves on every call, but a redraw is posted only when the whole percent
        // changes, so a move of less than one percent shows at the next redraw.
        mProgressRect.right = (percentF * mContentRect.width()) + mContentRect.left;
        if (oldPercentNumber != mPercentNumber) {
            mPercentText = mPercentNumber + mPostFix;
            postInvalidate();
        } else if (redrawByPostFix) {
            postInvalidate();
        }
    }

    /**
     * 计算出百分比文字的绘制基准点
     */
    private void calculateTextDrawLocation() {
        mDrawTextX = mContentRect.centerX();
        // ascent is negative, so half of (-ascent - descent) shifts the baseline below the center
        // and centers the glyphs vertically; e.g. ascent -15 and descent 5 put the baseline at
        // center + 5.
        mDrawTextY = mContentRect.centerY() + (-mTextPaint.ascent() - mTextPaint.descent()) / 2f;
    }

    public void setTextSize(int textSize) {
        if (mTextSize != textSize) {
            mTextSize = textSize;
            mTextPaint.setTextSize(mTextSize);
            // A new text size changes ascent and descent, so the baseline must be recomputed.
            calculateTextDrawLocation();
            postInvalidate();
        }
    }

    public void setBoldText(boolean isBoldText) {
        if (this.isBoldText != isBoldText) {
            this.isBoldText = isBoldText;
            mTextPaint.setFakeBoldText(isBoldText);
            calculateTextDrawLocation();
            postInvalidate();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (mBackgroundColor != color) {
            mBackgroundColor = color;
            mBackgroundPaint.setColor(mBackgroundColor);
            postInvalidate();
        }
    }

    public void setProgressColor(int color) {
        if (mProgressColor != color) {
            mProgressColor = color;
            mProgressPaint.setColor(mProgressColor);
            postInvalidate();
        }
    }

    public void setTextColor(int color) {
        if (mTextColor != color) {
            mTextColor = color;
            mTextPaint.setColor(mTextColor);
            postInvalidate();
        }
    }

    /**
     * 可以设置为空,但是建议默认设置为%,那么100%就会显示 100%
     */
    public void setPercentPostFix(String postFix) {
        // A null suffix is treated as empty, and TextUtils.equals compares content, so passing an
        // equal string does nothing.
        if (postFix == null) {
            if (!TextUtils.equals("", mPostFix)) {
                mPostFix = "";
                calculatePercent(true);
            }
        } else {
            if (!TextUtils.equals(postFix, mPostFix)) {
                mPostFix = postFix;
                calculatePercent(true);
            }
        }
    }
}
