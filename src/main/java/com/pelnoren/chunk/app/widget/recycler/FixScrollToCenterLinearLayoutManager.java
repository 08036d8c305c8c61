/*
 * Makes a LinearLayoutManager bring a chosen adapter position to the middle of its RecyclerView.
 * scrollToPosition records the position and jumps the item to the start edge. After the resulting
 * layout, onLayoutCompleted finds that item's view holder through a weak reference set in
 * onAttachedToWindow. It then scrolls by the distance between the item's start and the centred
 * start. smoothScrollToPosition instead uses a nested scroller whose calculateDtToFit lines up the
 * item's centre with the box's centre.
 */
package com.pelnoren.chunk.app.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class FixScrollToCenterLinearLayoutManager extends LinearLayoutManager {

    private int mScrollingPosition = RecyclerView.NO_POSITION;

    /**
     * Weak so the manager does not keep the view alive; it is nulled on detach, which stops any
     * pending centring.
     */
    private WeakReference<RecyclerView> mBindingRecyclerView;

    public FixScrollToCenterLinearLayoutManager(Context context) {
        super(context);
    }

    public FixScrollToCenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FixScrollToCenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new FixToCenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mBindingRecyclerView = new WeakReference<>(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mBindingRecyclerView = null;
    }

    @Override
    public void scrollToPosition(int position) {
        // Pending request, read once by the next onLayoutCompleted.
        mScrollingPosition = position;
        super.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int position = mScrollingPosition;
        // Cleared before the checks, so a request whose view holder is not found is dropped rather
        // than retried on later layouts.
        mScrollingPosition = RecyclerView.NO_POSITION;
        if(position != RecyclerView.NO_POSITION) {
            RecyclerView rv = getRecyclerView();
            if(rv != null) {
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    if(getOrientation() == RecyclerView.HORIZONTAL) {
                        // Start coordinate that centres the item inside the padding, rounded to
                        // nearest by +.5: width 1080, no padding and item width 200 give 440, so
                        // an item laid out at left 0 yields dx = -440.
                        int mRecyclerViewHalfWidth = (int) (rv.getPaddingStart() + (rv.getWidth() - rv.getPaddingStart() - rv.getPaddingEnd() - vh.itemView.getWidth()) / 2f + .5f);
                        int itemLeft = vh.itemView.getLeft();
                        int dx = itemLeft - mRecyclerViewHalfWidth;
                        rv.scrollBy(dx, 0);
                    } else {
                        // Same centring on the vertical axis, using top and bottom padding and
                        // item height.
                        int halfHeight = (int) (rv.getPaddingTop() + (rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom() - vh.itemView.getHeight()) / 2f + .5f);
                        int itemTop = vh.itemView.getTop();
                        int dy = itemTop - halfHeight;
                        rv.scrollBy(0, dy);
                    }
                }
            }
        }
    }

    private RecyclerView getRecyclerView() {
        return mBindingRecyclerView == null ? null : mBindingRecyclerView.get();
    }

    private static class FixToCenterSmoothScroller extends LinearSmoothScroller {

        FixToCenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, so a larger numerator gives a slower smooth scroll.
            return 75f / displayMetrics.densityDpi;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Both centres round to nearest: box 0..1000 and view 1200..1400 give 500 and 1300,
            // returning -800 to move the view 800 toward the start.
            int boxCenter = (int) (boxStart + (boxEnd - boxStart) / 2f + .5f);
            int targetCenter = (int) (viewStart + (viewEnd - viewStart) / 2f + .5f);
            return boxCenter - targetCenter;
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Passed to calculateDtToFit, which ignores it in this class.
            return SNAP_TO_START;
        }
    }
}
