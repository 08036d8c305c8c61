package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.chunk.app.utils.DipPxConversion;

/**
 * 简化的圆形进度条: a ring (the shadow colour) with the progress drawn over it as an arc
 * clockwise from the top. Progress may also be given as what remains (max - progress), for count
 * downs, or as a fraction of max.
 */
public class SimpleCircleProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private long mMax = 100;
    private long mProgress;
    private int mProgressBarColor = 0xFFFFFFFF;
    private int mShadowColor = 0x33FFFFFF;
    private final float mThickness;
    private OnProgressChangeListener mOnProgressChangeListener;

    public SimpleCircleProgressBar(Context context) {
        this(context, null);
    }

    public SimpleCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThickness = DipPxConversion.dip2px(context, 3f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public long getMax() {
        return mMax;
    }

    public void setMax(long max) {
        mMax = Math.max(0, max);
        invalidate();
    }

    public long getProgress() {
        return mProgress;
    }

    public void setProgress(long progress) {
        mProgress = Math.max(0, progress);
        invalidate();
        if (mOnProgressChangeListener != null) {
            float angle = mMax > 0 ? 360f * Math.min(mProgress, mMax) / mMax : 0f;
            mOnProgressChangeListener.onProgressChanged(this, mProgress, angle);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mOnProgressChangeListener = listener;
    }

    /**
     * Progress as a fraction of max, 0 to 1.
     */
    public void setProgress(float fraction) {
        setProgress((long) (mMax * Math.max(0f, Math.min(1f, fraction))));
    }

    public void setMaxAndProgress(long max, long progress) {
        mMax = Math.max(0, max);
        setProgress(progress);
    }

    /**
     * Progress given as what remains of max.
     */
    public void setRemainProgress(long remain) {
        setProgress(mMax - Math.max(0, remain));
    }

    public void setMaxAndRemainProgress(long max, long remain) {
        mMax = Math.max(0, max);
        setRemainProgress(remain);
    }

    public void setProgressBarColor(int color) {
        mProgressBarColor = color;
        invalidate();
    }

    /**
     * Colour of the ring under the progress.
     */
    public void setShadowColor(int color) {
        mShadowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - mThickness;
        if (diameter <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        mArcRect.set(left, top, left + diameter, top + diameter);
        mPaint.setStrokeWidth(mThickness);

        mPaint.setColor(mShadowColor);
        canvas.drawArc(mArcRect, 0, 360, false, mPaint);

        if (mMax > 0 && mProgress > 0) {
            float sweep = 360f * Math.min(mProgress, mMax) / mMax;
            mPaint.setColor(mProgressBarColor);
            canvas.drawArc(mArcRect, -90, sweep, false, mPaint);
        }
    }

    /**
     * Told the progress and the angle its arc sweeps (clockwise from the top) each time the
     * progress is set.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(SimpleCircleProgressBar bar, long progress, float angle);
    }
}
