/*
 * A ConstraintLayout whose height follows from its width: onMeasure ignores the parent's height
 * constraint and forces an exact height of width divided by the aspect ratio, plus a fixed extra
 * height. The ratio comes from XML or setAspectHeightRatio, and the extra height only from XML.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.party.R;

public class AutoAdaptHeightConstraintLayout extends ConstraintLayout {

    private float mAspectHeightRatio = 1;
    private int mExtraHeight = 0;

    public AutoAdaptHeightConstraintLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoAdaptHeightConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoAdaptHeightConstraintLayout(Context context, AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0);
    }

    public AutoAdaptHeightConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRest) {
        super(context, attrs, defStyleAttr, defStyleRest);
        init(context, attrs, 0);
    }

    /**
     * Requests a new layout only when the ratio actually changes, so repeated calls with the same
     * value cost nothing.
     */
    public void setAspectHeightRatio(float aspectRatio) {
        if (mAspectHeightRatio != aspectRatio) {
            mAspectHeightRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Without attributes, as with the one-argument constructor, the ratio stays 1 and the extra
     * height 0.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdaptHeightConstraintLayout);
        if (a != null) {
            // The extra height is in pixels; the ratio defaults to 1 when it is not set.
            mAspectHeightRatio = a.getFloat(R.styleable.AutoAdaptHeightConstraintLayout_autoAdaptHeightConstraintLayout_aspectHeightRatio, mAspectHeightRatio);
            mExtraHeight = a.getDimensionPixelSize(R.styleable.AutoAdaptHeightConstraintLayout_autoAdaptHeightConstraintLayout_extraHeight, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The code divides, truncates, then adds the extra pixels: width 300, ratio 1.5 and extra
        // 20 give 200 + 20 = 220. A width of 0 yields only the extra height.
        height = (int) (width / mAspectHeightRatio) + mExtraHeight;

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
