package com.pelnoren.chunk.app.widget.recycler.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A short sideways scroll bar under a horizontal list: the thumb shows which part of the list is
 * in view and moves as the list scrolls. The track is the view's background.
 */
public class CustomScrollBar extends View {

    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mThumb = new RectF();
    private RecyclerView mRecyclerView;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            invalidate();
        }
    };

    public CustomScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbPaint.setColor(0xFFFFFFFF);
    }

    public void bindScrollView(RecyclerView recyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RecyclerView recyclerView = mRecyclerView;
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeHorizontalScrollRange();
        int extent = recyclerView.computeHorizontalScrollExtent();
        int offset = recyclerView.computeHorizontalScrollOffset();
        if (range <= 0 || extent >= range) {
            return;
        }
        float width = getWidth();
        float thumbWidth = width * extent / range;
        float left = (width - thumbWidth) * offset / (range - extent);
        float radius = getHeight() / 2f;
        mThumb.set(left, 0, left + thumbWidth, getHeight());
        canvas.drawRoundRect(mThumb, radius, radius, mThumbPaint);
    }
}
