package com.pelnoren.chunk.app.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.utils.DipPxConversion;

/**
 * A row of dots for the pages of a ViewPager2, the dot of the current page filled brighter.
 */
public class CircleIndicatorV2 extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private ViewPager2 mViewPager;
    private int mCount;
    private int mCurrent;

    private final ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            mCurrent = position;
            invalidate();
        }
    };

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateCount();
        }
    };

    public CircleIndicatorV2(Context context) {
        this(context, null);
    }

    public CircleIndicatorV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = DipPxConversion.dip2px(context, 3f);
        mSpacing = DipPxConversion.dip2px(context, 6f);
    }

    /**
     * Follows the pager's pages (set its adapter first).
     */
    public void setViewPager(ViewPager2 viewPager) {
        if (mViewPager != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.registerOnPageChangeCallback(mPageChangeCallback);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().registerAdapterDataObserver(mDataObserver);
            }
            mCurrent = viewPager.getCurrentItem();
        }
        updateCount();
    }

    private void updateCount() {
        ViewPager2 viewPager = mViewPager;
        mCount = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getItemCount();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = mCount <= 0 ? 0 : mCount * 2 * mRadius + (mCount - 1) * mSpacing;
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(2 * mRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
        float cx = (getWidth() - rowWidth) / 2f + mRadius;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(cx, getHeight() / 2f, mRadius, mPaint);
            cx += 2 * mRadius + mSpacing;
        }
    }
}
