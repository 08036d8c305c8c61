/*
 * Makes a FrameLayout square by measuring it with one spec for both sides.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 正方形FrameLayout
 */

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 取宽高中较小一边的MeasureSpec同时作为宽高的MeasureSpec
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The spec with the smaller size is reused whole, mode included. Width 300 and height 200
        // give both sides the height spec; equal sizes use the width spec.
        int minSpec =  measuredWidth > measuredHeight ? heightMeasureSpec : widthMeasureSpec;
        widthMeasureSpec = heightMeasureSpec = minSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
