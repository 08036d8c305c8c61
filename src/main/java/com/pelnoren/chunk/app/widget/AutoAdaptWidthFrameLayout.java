/*
 * A FrameLayout that sizes its width from its height, forcing an exact width of height times an
 * aspect ratio taken from XML or setAspectRatio, with the parent's width constraint ignored.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

public class AutoAdaptWidthFrameLayout extends FrameLayout {

    private float mAspectRatio = 1;

    public AutoAdaptWidthFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoAdaptWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoAdaptWidthFrameLayout(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0);
    }

    public AutoAdaptWidthFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRest) {
        super(context, attrs, defStyleAttr, defStyleRest);
        init(context, attrs, 0);
    }

    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * With no attribute set, as from the one-argument constructor, the ratio stays 1 and the
     * layout is as wide as it is tall.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdaptWidthFrameLayout);
        if (a != null) {
            mAspectRatio = a.getFloat(R.styleable.AutoAdaptWidthFrameLayout_autoAdaptWidthFrameLayout_aspectRatio, mAspectRatio);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        // The product is truncated, not rounded: height 120 with ratio 0.75 gives 90, and height 0
        // gives width 0.
        width = (int) (height * mAspectRatio);

        // The height spec passes through unchanged, so only the width is overridden.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
