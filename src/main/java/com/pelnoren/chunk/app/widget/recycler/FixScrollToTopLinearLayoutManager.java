/*
 * Makes a LinearLayoutManager scroll a chosen adapter position fully into view. scrollToPosition
 * records the position and jumps the item to offset 0. After the resulting layout,
 * onLayoutCompleted checks whether that item still crosses a padded edge and scrolls by just that
 * overflow: the bottom or right edge, or the left edge in RTL. smoothScrollToPosition uses a
 * nested scroller that lines up an item's start with the box start. When the item is larger than
 * the box, it lines up the two ends instead.
 */
package com.pelnoren.chunk.app.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class FixScrollToTopLinearLayoutManager extends LinearLayoutManager {

    private int mScrollingPosition = RecyclerView.NO_POSITION;

    /**
     * Held weakly and nulled on detach; with no view, onLayoutCompleted skips the adjustment.
     */
    private WeakReference<RecyclerView> mBindingRecyclerView;

    public FixScrollToTopLinearLayoutManager(Context context) {
        super(context);
    }

    public FixScrollToTopLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FixScrollToTopLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Pending position, consumed by the next onLayoutCompleted.
        mScrollingPosition = position;
        super.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int position = mScrollingPosition;
        // Reset before checking so the request applies to one layout pass only.
        mScrollingPosition = RecyclerView.NO_POSITION;
        if(position != RecyclerView.NO_POSITION) {
            RecyclerView rv = getRecyclerView();
            if(rv != null) {
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    if(getOrientation() == RecyclerView.HORIZONTAL) {
                        // In RTL the check is against the left padded edge: item left 10 with left
                        // padding 16 scrolls by -6.
                        if(rv.getLayoutDirection() == RecyclerView.LAYOUT_DIRECTION_RTL) {
                            int rvLeft = rv.getPaddingLeft(), rvTarget = vh.itemView.getLeft();
                            if(rvTarget < rvLeft) rv.scrollBy(rvTarget - rvLeft, 0);
                        } else {
                            // Only the overflow is scrolled: width 1080, right padding 20 and item
                            // right 1100 give scrollBy(40, 0); an item already inside is left
                            // alone.
                            int rvRight = rv.getWidth() - rv.getPaddingRight(), rvTarget = vh.itemView.getRight();
                            if(rvTarget > rvRight) rv.scrollBy(rvTarget - rvRight, 0);
                        }
                    } else {
                        // Vertical case: height 1000, no bottom padding and item bottom 1150
                        // scroll by 150.
                        int rvBottom = rv.getHeight() - rv.getPaddingBottom(), rvTarget = vh.itemView.getBottom();
                        if(rvTarget > rvBottom) rv.scrollBy(0, rvTarget - rvBottom);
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
            // Milliseconds per pixel; a larger numerator means a slower smooth scroll.
            return 40f / displayMetrics.densityDpi;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // A view larger than the box is aligned to the box end, otherwise to its start
            if(viewEnd - viewStart > boxEnd - boxStart) {
                // Box 0..800 with view 300..1300 (1000 tall) returns -500 so both ends meet; view
                // 300..500 returns -300 so the starts meet.
                return boxEnd - viewEnd;
            }
            return boxStart - viewStart;
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Both snap preferences are only passed into calculateDtToFit, which does not read
            // them.
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}
