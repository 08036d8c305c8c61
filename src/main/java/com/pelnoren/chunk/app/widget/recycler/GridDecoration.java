package com.pelnoren.chunk.app.widget.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid (or a list, as a grid of one span): space between the items, edgeSpace
 * at the two outer sides across the scrolling direction, and space above the first row when
 * hasFirstTop. orientation is RecyclerView.VERTICAL (1) or HORIZONTAL (0).
 */
public class GridDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mEdgeSpace;
    private final boolean mHasFirstTop;
    private final int mOrientation;

    public GridDecoration(int space, int orientation) {
        this(space, 0, true, orientation);
    }

    public GridDecoration(int space, int edgeSpace, int orientation) {
        this(space, edgeSpace, true, orientation);
    }

    public GridDecoration(int space, int edgeSpace, boolean hasFirstTop, int orientation) {
        mSpace = space;
        mEdgeSpace = edgeSpace;
        mHasFirstTop = hasFirstTop;
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = 1;
        int spanIndex = 0;
        int row = position;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            spanCount = gridLayoutManager.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        // Each of the spanCount cells gives up the same share of the room taken by the spacing,
        // so all cells stay the same size.
        int share = (2 * mEdgeSpace + (spanCount - 1) * mSpace) / spanCount;
        int start = mEdgeSpace + spanIndex * (mSpace - share);
        int end = share - start;
        int before = (row > 0 || mHasFirstTop) ? mSpace : 0;
        if (mOrientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, start, 0, end);
        } else {
            outRect.set(start, before, end, 0);
        }
    }
}
