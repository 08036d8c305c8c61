/*
 * Spaces items in a vertical RecyclerView grid. Every item gets mVMargin on top, and left and
 * right offsets are split by column, which is the adapter position modulo mSpanCount, so columns
 * keep equal width.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VocalItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpanCount; // 列数
    private final int mVMargin; // 垂直方向item之间的间距
    private final int mHMargin; // 水平方向item之间的间距
    private final boolean hasLeftRightMargin;


    public VocalItemDecoration(boolean hasLeftRightMargin, int mSpanCount, int mHMargin, int mVMargin) {
        this.hasLeftRightMargin = hasLeftRightMargin;
        this.mSpanCount = mSpanCount;
        this.mHMargin = mHMargin;
        this.mVMargin = mVMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childLayoutPosition=parent.getChildAdapterPosition(view);

        outRect.top = mVMargin;
        //只处理竖向滑动GridLayoutManager，两点：竖向，GridLayoutManager
       int column = childLayoutPosition % mSpanCount;
        if (hasLeftRightMargin) {
            // With outer margins, span 2 and margin 10: column 0 gets left 10 and right 5, and
            // column 1 gets left 5 and right 10, giving 10 at both edges and between the columns.
            outRect.left = mHMargin - column * mHMargin / mSpanCount;
            outRect.right = (column + 1) * mHMargin / mSpanCount;
        } else {
            // Without outer margins the same values give 0 and 5 for column 0 and 5 and 0 for
            // column 1, so the gap appears only between columns.
            outRect.left = column * mHMargin / mSpanCount;
            outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount;
        }
    }
}
