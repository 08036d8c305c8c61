/*
 * A BaseTextView whose width follows its height times an aspect ratio read from XML, rounded to
 * the nearest pixel, with no way to change the ratio afterwards.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

public class AutoAdaptWidthTextView extends BaseTextView {

    private float mAspectHeightRatio = 1;

    public AutoAdaptWidthTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoAdaptWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoAdaptWidthTextView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0);
    }

    /**
     * With no attribute set, the ratio keeps its default of 1.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdaptWidthTextView);
        if (a != null) {
            mAspectHeightRatio = a.getFloat(R.styleable.AutoAdaptWidthTextView_autoAdaptWidthTextView_aspectHeightRatio, mAspectHeightRatio);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only a positive height size triggers the ratio; otherwise both specs go to the
        // superclass untouched.
        if (height > 0) {
            // Rounding through +0.5: height 48 with ratio 2.5 gives 120, and height 33 with ratio
            // 1.5 gives 49.5 + 0.5 = 50.
            width = (int) (height * mAspectHeightRatio + 0.5f);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
