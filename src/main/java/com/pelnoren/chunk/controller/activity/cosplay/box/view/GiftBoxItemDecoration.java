/*
 * Adds grid spacing around gift box items. Adapter position 0 is a header and gets no offset.
 * Every other item gets a top gap, and left and right shares of the horizontal gap chosen by
 * column so all cells lose the same width.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GiftBoxItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpanCount;
    private final int mHMargin;
    private final int mVMargin;

    private final boolean hasLeftRightMargin;

    public GiftBoxItemDecoration(boolean hasLeftRightMargin,int spanCount, int Horizontal, int vertical) {
        this.hasLeftRightMargin = hasLeftRightMargin;
        this.mSpanCount = spanCount;
        this.mHMargin = Horizontal;
        this.mVMargin = vertical;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //item position
        int npos = parent.getChildAdapterPosition(view);
        if (npos == 0){
            return;
        }

        // Shifts positions down by one so the first item after the header counts as column 0.
        if(npos > 0){
            //-- position behind header
            npos = npos - 1;
        }

        outRect.top = mVMargin;

        //按列号分配左右间距
        int column = npos % mSpanCount;
        if(hasLeftRightMargin){
            // With edge margins, span 3 and a gap of 30: column 0 gets 30/10, column 1 gets 20/20,
            // column 2 gets 10/30, so each cell loses 40.
            outRect.left = mHMargin - column * mHMargin / mSpanCount;
            outRect.right = (column + 1) * mHMargin / mSpanCount;
        }else {
            // Without edge margins, span 3 and a gap of 30: column 0 gets 0/20, column 1 gets
            // 10/10, column 2 gets 20/0, so the outer edges touch the parent and each cell loses
            // 20.
            outRect.left = column * mHMargin / mSpanCount;
            outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount;
        }
    }
}
