package com.pelnoren.chunk.app.widget.start.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of a pager: one mark per page, the mark of the current page wider and in the
 * selector colour, sliding along as the pager is dragged. Sizes are in dp: a mark is
 * 2 * radius high and 2 * radius * ratio wide; style 4 draws rounded bars, any other style
 * circles (ovals).
 */
public class IndicatorView extends View {

    public static final int STYLE_ROUND_RECT = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    private int mCount;
    private int mCurrent;
    private float mOffset;
    private float mRatio = 1f;
    private float mRadius = 3f;
    private float mSpacing = 4f;
    private float mSelectedRatio = 1f;
    private float mSelectedRadius = 3f;
    private int mStyle;
    private int mColor = 0x80FFFFFF;
    private int mSelectorColor = 0xFFFFFFFF;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setIndicatorRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    public void setIndicatorRadius(float radiusDp) {
        mRadius = radiusDp;
        requestLayout();
    }

    public void setIndicatorSpacing(float spacingDp) {
        mSpacing = spacingDp;
        requestLayout();
    }

    public void setIndicatorSelectedRatio(float ratio) {
        mSelectedRatio = ratio;
        requestLayout();
    }

    public void setIndicatorSelectedRadius(float radiusDp) {
        mSelectedRadius = radiusDp;
        requestLayout();
    }

    public void setIndicatorStyle(int style) {
        mStyle = style;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setIndicatorSelectorColor(int color) {
        mSelectorColor = color;
        invalidate();
    }

    public void initIndicatorCount(int count) {
        mCount = Math.max(0, count);
        mCurrent = 0;
        mOffset = 0f;
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mCount <= 0) {
            return;
        }
        mCurrent = ((position % mCount) + mCount) % mCount;
        mOffset = positionOffset;
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
        // The marks follow onPageScrolled only.
    }

    private float markWidth(boolean selected) {
        return selected ? 2 * mSelectedRadius * mSelectedRatio * mDensity : 2 * mRadius * mRatio * mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = mCount <= 0 ? 0 : markWidth(true) + (mCount - 1) * (markWidth(false) + mSpacing * mDensity);
        float height = 2 * Math.max(mRadius, mSelectedRadius) * mDensity;
        setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float centerY = getHeight() / 2f;
        float normal = markWidth(false);
        float selected = markWidth(true);
        int next = (mCurrent + 1) % mCount;
        for (int i = 0; i < mCount; i++) {
            // The current mark hands its extra width to the next one as the pager slides.
            float share = i == mCurrent ? 1f - mOffset : (i == next ? mOffset : 0f);
            float width = normal + (selected - normal) * share;
            float radius = (i == mCurrent || i == next ? mSelectedRadius : mRadius) * mDensity;
            mPaint.setColor(share >= 0.5f ? mSelectorColor : mColor);
            mRect.set(left, centerY - radius, left + width, centerY + radius);
            if (mStyle == STYLE_ROUND_RECT) {
                canvas.drawRoundRect(mRect, radius, radius, mPaint);
            } else {
                canvas.drawOval(mRect, mPaint);
            }
            left += width + mSpacing * mDensity;
        }
    }
}
