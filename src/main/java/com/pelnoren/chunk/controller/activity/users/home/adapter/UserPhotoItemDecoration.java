/*
 * Sets the spacing around each photo in a grid so that the gaps between columns add up to the
 * horizontal margin, with the outer edges either taking a full margin or none, and puts a vertical
 * margin above every item.
 */
package com.pelnoren.chunk.controller.activity.users.home.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 玩家主页相册item间距
 *
 */

public class UserPhotoItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean hasLeftRightMargin;
    private final int mSpanCount;
    private final int mHMargin;
    private final int mVMargin;

    public UserPhotoItemDecoration(boolean hasLeftRightMargin, int spanCount, int hItemMeasureSpace, int vMargin) {
        this.hasLeftRightMargin = hasLeftRightMargin;
        mSpanCount = spanCount;
        mHMargin = hItemMeasureSpace;
        mVMargin = vMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // item position
        int position = parent.getChildAdapterPosition(view);
        // item top
        outRect.top = mVMargin;
        int column = position % mSpanCount;
        // With outer margins, a span count of 3 and a margin of 30 give left/right offsets of
        // 30/10, 20/20 and 10/30 for the three columns. Without them, the offsets are 0/20, 10/10
        // and 20/0. In both cases the two halves that meet between neighbouring columns sum to 30.
        if (hasLeftRightMargin) {
            outRect.left = mHMargin - column * mHMargin / mSpanCount;
            outRect.right = (column + 1) * mHMargin / mSpanCount;
        } else {
            outRect.left = mHMargin * column / mSpanCount;
            outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount;
        }
    }
}
