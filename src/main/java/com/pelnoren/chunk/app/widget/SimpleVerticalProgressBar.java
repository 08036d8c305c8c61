/*
 * Draws a vertical progress bar that fills upward from the bottom. It has a background rounded
 * rectangle over the padded content area, a progress rectangle from a computed top down to the
 * bottom, and a round thumb near the progress top. init reads colors, sizes, max and progress
 * once. onSizeChanged stores the size, calculateDrawParams rebuilds the rectangles and thumb x,
 * and calculateProgressDrawParams places the progress top and thumb y. setProgress clamps to
 * 0..max and repeats only that last step, which posts the redraw.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

/**
 * 纵向进度条
 */

public class SimpleVerticalProgressBar extends View {

    /**圆点的画笔*/
    protected Paint mThumbPaint;
    /**背景条的画笔*/
    protected Paint mBackgroundPaint;
    /**进度条的画笔*/
    protected Paint mProgressPaint;

    /**
     * The bar widths are only used to derive corner radii; both rectangles take the full padded
     * width.
     */
    protected int   mBackgroundWidth;
    protected int   mProgressWidth;
    protected float mBackgroundRadius;
    protected float mProgressRadius;

    protected float mThumbRadius;
    /**进度圆点的绘制位置*/
    protected float mThumbDrawX;
    protected float mThumbDrawY;

    protected final RectF mBackgroundRectF = new RectF();
    protected final RectF mProgressRectF   = new RectF();

    /**progress 例如[0，maxProgress]*/
    private int mProgress = 10;

    protected float mProgressDrawStartX;
    protected float mProgressDrawEndX;

    protected float mBackgroundDrawStartX;
    protected float mBackgroundDrawEndX;

    protected int mProgressDrawY;

    private float mDrawStartY;
    private float mDrawEndY;
    protected int mDrawHeight;

    /**
     * The last size from onSizeChanged, kept so the geometry can be recomputed from it.
     */
    private int mLaidOutWidth;
    private int mLaidOutHeight;

    private int mMax = 100;

    /**
     * Thumb diameter in pixels; it is also the minimum visible height of the progress rectangle.
     */
    private int thumbSize = 4;

    public SimpleVerticalProgressBar(Context context) {
        this(context, null);
    }

    public SimpleVerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Modes that are not exact get a fixed height of 200 px and a width of the thumb diameter,
        // rounded, so thumb size 4 gives width 4.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width, height;
        if (heightMode == MeasureSpec.UNSPECIFIED ||
                heightMode == MeasureSpec.AT_MOST) {

            height = 200;

        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        if (widthMode == MeasureSpec.UNSPECIFIED ||
                widthMode == MeasureSpec.AT_MOST) {

            width = (int) (mThumbRadius * 2 + 0.5f);

        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Defaults apply when attributes are absent: the literal colors, 2 px bars, thumb size 4, max
     * 100 and progress 0. Radii are derived after the reads, so they follow the configured sizes.
     */
    private void init(Context context, AttributeSet attrs) {
        int backgroundColor = 0xffaaaaaa;
        int progressColor = 0xff000000;
        int thumbColor = 0xff000000;

        mProgressWidth = 2;
        mBackgroundWidth = 2;
        mMax = 100;
        mProgress = 0;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalProgress);

            if(typedArray != null){
                progressColor = typedArray.getColor(R.styleable.VerticalProgress_verticalProgress_progressColor, progressColor);
                backgroundColor = typedArray.getColor(R.styleable.VerticalProgress_verticalProgress_backgroundColor, backgroundColor);
                thumbColor = typedArray.getColor(R.styleable.VerticalProgress_verticalProgress_thumbColor, thumbColor);
                mProgressWidth = typedArray.getDimensionPixelSize(R.styleable.VerticalProgress_verticalProgress_progressWidth, mProgressWidth);
                mBackgroundWidth = typedArray.getDimensionPixelSize(R.styleable.VerticalProgress_verticalProgress_backgroundWidth, mBackgroundWidth);
                thumbSize = typedArray.getDimensionPixelSize(R.styleable.VerticalProgress_verticalProgress_thumbSize, thumbSize);
                mMax = typedArray.getInt(R.styleable.VerticalProgress_verticalProgress_max, mMax);
                mProgress = typedArray.getInt(R.styleable.VerticalProgress_verticalProgress_progress, mProgress);
                typedArray.recycle();
            }
        }

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(backgroundColor);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(progressColor);



        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setColor(thumbColor);

        mThumbRadius = thumbSize *1.0f / 2;

        mProgressRadius = mProgressWidth * 1.0f / 2;
        mBackgroundRadius = mBackgroundWidth * 1.0f / 2;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the background first, then the progress over it, then the thumb on top.
        super.onDraw(canvas);

        canvas.drawRoundRect(mBackgroundRectF, mBackgroundRadius, mBackgroundRadius, mBackgroundPaint);
        canvas.drawRoundRect(mProgressRectF, mProgressRadius, mProgressRadius, mProgressPaint);

        canvas.drawCircle(mThumbDrawX, mThumbDrawY, mThumbRadius, mThumbPaint);

    }

    public int getProgress() {
        return mProgress;
    }


    /**
     * Values are clamped to 0..max, so with max 100 a value of 150 becomes 100. An unchanged value
     * skips the recompute and redraw.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > mMax) {
            progress = mMax;
        }

        if (this.mProgress != progress) {
            this.mProgress = progress;
            calculateProgressDrawParams();
        }
    }

    private void calculateProgressDrawParams() {
        // The progress top rises from the bottom by progress/max of the content height. Bottom
        // 200, height 200 and progress 25 of 100 give 200 − 50 = 150, rounded by adding 0.5 before
        // the int cast. With max 0 or less, the top stays at the bottom.
        mProgressDrawY = mMax <= 0 ?
                (int) (mDrawEndY + 0.5f)
                :
                (int) (mDrawEndY - mDrawHeight * (mProgress * 1.0f / mMax) + 0.5f);

        // The thumb center sits half a bar width below the progress top. It is then kept at least
        // one radius from the view top and from the content bottom.
        mThumbDrawY = mProgressDrawY + mProgressRadius;

        float maxThumb = mDrawEndY - mThumbRadius;
        float maxProgress = mDrawEndY - thumbSize;

        if (mThumbDrawY < mThumbRadius) {
            mThumbDrawY = mThumbRadius;
        } else if (mThumbDrawY > maxThumb) {
            mThumbDrawY = maxThumb;
        }
        // Capping the top at the bottom minus the thumb size keeps the progress rectangle at least
        // one thumb diameter tall. At progress 0 with bottom 200 and thumb size 4, it spans 196 to
        // 200 under the thumb.
        if (mProgressDrawY >= maxProgress) {
            mProgressDrawY = (int) maxProgress;
        }

        mProgressRectF.set(mProgressDrawStartX, mProgressDrawY, mProgressDrawEndX, mDrawEndY);

        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mLaidOutWidth = w;
        mLaidOutHeight = h;

        // Any size change rebuilds all geometry, progress included.
        calculateDrawParams();
    }

    private void calculateDrawParams() {

        mDrawStartY = getPaddingTop();

        mDrawEndY = mLaidOutHeight - getPaddingBottom();

        mDrawHeight = (int) (mDrawEndY - mDrawStartY);

        int drawWidth = mLaidOutWidth - getPaddingStart() - getPaddingEnd();

        mProgressDrawStartX = getPaddingStart();
        // Ends at the content edge, before the end padding.
        mProgressDrawEndX = getPaddingStart() + drawWidth;

        mBackgroundDrawStartX = getPaddingStart();
        mBackgroundDrawEndX = getPaddingStart() + drawWidth;

        // Both rectangles start at full content height here; calculateProgressDrawParams then
        // moves the progress top down to its real position.
        mBackgroundRectF.set(mBackgroundDrawStartX, mDrawStartY , mBackgroundDrawEndX, mDrawEndY);
        mProgressRectF.set(mProgressDrawStartX, mDrawStartY , mProgressDrawEndX, mDrawEndY);

        // Centered within drawWidth, offset by the start padding.
        mThumbDrawX = getPaddingStart() + drawWidth / 2.0f;

        calculateProgressDrawParams();
    }

}
