/*
 * Item offsets for a vertical grid. Each item gets a top margin, and its left and right offsets
 * depend on its column, which is the adapter position modulo the span count. The offsets are
 * arranged so that every gap between neighbouring columns adds up to the same horizontal margin.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DressShopItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean hasLeftRightMargin;
    private final int mVMargin;
    private final int mHMargin;
    private final int mSpanCount;

    public DressShopItemDecoration(boolean hasLeftRightMargin, int spanCount, int hMargin, int vMargin) {
        this.hasLeftRightMargin = hasLeftRightMargin;
        this.mSpanCount = spanCount;
        this.mHMargin = hMargin;
        this.mVMargin = vMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        outRect.top = mVMargin;
        int column = itemPosition % mSpanCount;
        if (hasLeftRightMargin) {
            // With outer edges, e.g. hMargin 30 and 3 columns give left/right of 30/10, 20/20 and
            // 10/30, so both edges and every gap are 30.
            outRect.left = mHMargin - column * mHMargin / mSpanCount; // 左右间距和 - 列序号*（左右间距和）/列数
            outRect.right = (column + 1) * mHMargin / mSpanCount; // (列序号+1)*（左右间距和）/列数
        } else {
            // Without outer edges, e.g. hMargin 30 and 3 columns give left/right of 0/20, 10/10
            // and 20/0, so the edges are 0 and each gap is 30.
            outRect.left = mHMargin * column / mSpanCount; // 列序号*（左右间距和）/列数
            outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount; // 左右间距和 - (列序号+1)*（左右间距和）/列数
        }
    }
}
