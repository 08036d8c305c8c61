package com.pelnoren.chunk.app.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height follows its width: height = width / ratio.
 */
public class FixRatioImageView extends AppCompatImageView {

    private float mRatio = 1f;

    public FixRatioImageView(Context context) {
        super(context);
    }

    /**
     * @param ratio width / height
     */
    public void setRatio(float ratio) {
        if (ratio > 0 && ratio != mRatio) {
            mRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            int height = (int) (width / mRatio + 0.5f);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
