/*
 * Adds fixed spacing around RecyclerView items, either on one chosen side or on all four sides at
 * once. The single-side constructor records which side it was given. When that side is RIGHT,
 * getItemOffsets takes a separate path that leaves the gap off the last item, so spacing appears
 * only between neighbours. Every other setting writes the same four offsets for each item.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MusicInstrumentFingeringItemDecoration extends RecyclerView.ItemDecoration {

    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    private int rightSpace;
    private int topSpace;
    private int leftSpace;
    private int bottomSpace;
    /**
     * Stays 0 when the four-value constructor is used, because the side constants run from 1 to 4.
     * Only the single-side constructor can therefore reach the RIGHT special case.
     */
    private int onlyOneDecoration = 0;

    /**
     * A value outside the four constants matches no case in the switch and leaves every space at
     * 0.
     */
    public MusicInstrumentFingeringItemDecoration(@Decoration int decoration, int space) {
        this.rightSpace = 0;
        this.topSpace = 0;
        this.leftSpace = 0;
        this.bottomSpace = 0;
        this.onlyOneDecoration = decoration;
        switch (decoration) {
            case TOP:
                topSpace = space;
                break;
            case BOTTOM:
                bottomSpace = space;
                break;
            case LEFT:
                leftSpace = space;
                break;
            case RIGHT:
                rightSpace = space;
                break;
        }
    }

    public MusicInstrumentFingeringItemDecoration(int right, int top, int left, int bottom) {
        this.rightSpace = right;
        this.topSpace = top;
        this.leftSpace = left;
        this.bottomSpace = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (onlyOneDecoration == RIGHT) {
            onOnlyRightDecoration(outRect, view, parent);
            return;
        }
        outRect.top = topSpace;
        outRect.left = leftSpace;
        outRect.right = rightSpace;
        outRect.bottom = bottomSpace;
    }

    private void onOnlyRightDecoration(Rect outRect, View view, RecyclerView parent) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter parentAdapter = parent.getAdapter();
        int totalDataSize = 0;
        if (parentAdapter != null) {
            totalDataSize = parentAdapter.getItemCount();
        }
        // Example: with 3 items, positions 0 and 1 get the right gap and position 2 gets none. A
        // single item, a missing adapter, or a view with no adapter position (-1) keeps the
        // offsets set by the super call.
        if (childAdapterPosition < totalDataSize - 1 && childAdapterPosition >= 0 && totalDataSize > 1) {
            outRect.right = rightSpace;
        }
    }

    @IntDef({TOP, BOTTOM, LEFT, RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Decoration {
    }
}
