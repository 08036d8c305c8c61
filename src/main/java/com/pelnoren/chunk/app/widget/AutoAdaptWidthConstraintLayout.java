/*
 * A ConstraintLayout whose width follows from its height: onMeasure ignores the width the parent
 * offers and forces an exact width of height times the aspect ratio. The ratio comes from XML or
 * setAspectRatio and defaults to 1.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.party.R;

public class AutoAdaptWidthConstraintLayout extends ConstraintLayout {

    private float mAspectRatio = 1;

    public AutoAdaptWidthConstraintLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoAdaptWidthConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoAdaptWidthConstraintLayout(Context context, AttributeSet attrs,
                                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0);
    }

    public AutoAdaptWidthConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRest) {
        super(context, attrs, defStyleAttr, defStyleRest);
        init(context, attrs, 0);
    }

    /**
     * Requests a layout only when the value differs from the current ratio.
     */
    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdaptWidthConstraintLayout);
        if (a != null) {
            mAspectRatio = a.getFloat(R.styleable.AutoAdaptWidthConstraintLayout_autoAdaptWidthConstraintLayout_aspectRatio, mAspectRatio);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        // The code multiplies, then truncates: height 200 with ratio 1.5 gives 300, and height 101
        // with ratio 0.5 gives 50.5, measured as 50. A height spec of size 0 gives width 0.
        width = (int) (height * mAspectRatio);

        // Only the width is replaced; the parent's height spec, mode included, is passed on as it
        // is.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
