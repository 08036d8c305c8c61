/*
 * An image view whose width is set from its height times an aspect ratio read once from XML; it
 * has no setter, so the ratio cannot change after construction.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelnoren.party.R;

public class AutoAdaptWidthImageView extends AppCompatImageView {

    private float mAspectHeightRatio = 1;

    public AutoAdaptWidthImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoAdaptWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoAdaptWidthImageView(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0);
    }

    /**
     * Without attributes the ratio stays 1, giving a square view.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdaptWidthImageView);
        if (a != null) {
            mAspectHeightRatio = a.getFloat(R.styleable.AutoAdaptWidthImageView_autoAdaptWidthImageView_aspectHeightRatio, mAspectHeightRatio);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A height size of 0 skips the ratio, and both parent specs are used as they come.
        if (height > 0) {
            // Adding 0.5 before the cast rounds to the nearest pixel: height 101 with ratio 0.5
            // gives 50.5 + 0.5 = 51, while height 100 gives exactly 50.
            width = (int) (height * mAspectHeightRatio + 0.5f);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
