/*
 * Caps a RecyclerView's height. A positive max height, from XML or setMaxHeight, keeps it from
 * measuring taller than that value while it can still shrink to smaller content.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.party.R;

public class RecyclerViewWithMaxHeight extends RecyclerView {
    /**
     * Zero or below means no cap.
     */
    private int mMaxHeight = 0;

    public RecyclerViewWithMaxHeight(Context context) {
        super(context);
        initialize(context, null);
    }

    public RecyclerViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RecyclerViewWithMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewWithMaxHeight);
        if (a == null) {
            return;
        }

        // getLayoutDimension also accepts match_parent (-1) and wrap_content (-2), and those
        // values turn the cap off.
        mMaxHeight = a.getLayoutDimension(R.styleable.RecyclerViewWithMaxHeight_recyclerViewWithMaxHeight_maxHeight, mMaxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mMaxHeight > 0) {
            // With a cap, the parent's height spec is replaced rather than combined. Example: with
            // a 300px cap, 500px of rows measures 300 and 100px of rows measures 100.
            heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public RecyclerViewWithMaxHeight setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // Requests layout so the new cap applies on the next measure; a value of zero or below
        // removes the cap, and returning this allows chaining.
        requestLayout();
        return this;
    }
}
