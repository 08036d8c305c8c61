/*
 * An ImageView that measures itself to a width/height of mRatios (1 by default, giving a square)
 * inside the offered size. If the offered area is wider than the ratio, it keeps the height;
 * otherwise it keeps the width. setRatios changes the ratio and asks for a new layout.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 宽高比为 指定值的 ImageView
 */

public class MoodSquareImageView extends AppCompatImageView {

    /**
     * Width divided by height.
     */
    private float mRatios = 1;

    public MoodSquareImageView(Context context) {
        super(context);
    }

    public MoodSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoodSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Offered 300×200 with ratio 1: 1.5 > 1, so the result is 200×200. Offered 200×300 keeps
        // the width and gives 200×200. An UNSPECIFIED height always derives the height from the
        // width.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                && 1.0F * originWidth / originHeight > mRatios) {
            // 宽度过宽，使用高度
            setMeasuredDimension((int) (originHeight * mRatios), originHeight);
        } else {
            // 高度过高，使用宽度
            setMeasuredDimension(originWidth, (int) (originWidth / mRatios));
        }
    }

    public void setRatios(float ratios) {
        // An equal ratio skips the relayout.
        if (ratios == mRatios) {
            return;
        }
        mRatios = ratios;
        requestLayout();
    }
}
