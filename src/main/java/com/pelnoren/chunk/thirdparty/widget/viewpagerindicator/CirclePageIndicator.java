package com.pelnoren.chunk.thirdparty.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles under a ViewPager, one per page, the current page's filled. The pages can be
 * split into blocks (consecutive sections of the pager): then only the circles of the current
 * page's block are drawn.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final int PAGE_COLOR = 0xFFCCCCCC;
    private static final int FILL_COLOR = 0xFF888888;

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private int[] mBlocks;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(PAGE_COLOR);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(FILL_COLOR);
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        if (view != null) {
            view.addOnPageChangeListener(this);
            mCurrentPage = view.getCurrentItem();
        }
        invalidate();
    }

    /**
     * Told of the pager's page changes after this indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item, smoothScroll);
        mCurrentPage = item;
        invalidate();
    }

    /**
     * The page counts of the blocks, in pager order.
     */
    public void setBlocks(int[] blocks) {
        mBlocks = blocks == null ? null : blocks.clone();
        invalidate();
    }

    public int getBlocksSize() {
        return mBlocks == null ? 0 : mBlocks.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        // The block holding the current page: its first page and its size.
        int first = 0;
        int count = mViewPager.getAdapter().getCount();
        if (mBlocks != null && mBlocks.length > 0) {
            int start = 0;
            for (int size : mBlocks) {
                if (mCurrentPage < start + size) {
                    first = start;
                    count = size;
                    break;
                }
                start += size;
            }
        }
        if (count <= 1) {
            return;
        }
        final float gap = mRadius * 3;
        final float width = count * 2 * mRadius + (count - 1) * (gap - 2 * mRadius);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2f + mRadius;
        final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx, cy, mRadius, first + i == mCurrentPage ? mPaintFill : mPaintPage);
            cx += gap;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
