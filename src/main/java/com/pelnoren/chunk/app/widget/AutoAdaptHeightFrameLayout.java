package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

/**
 * FrameLayout whose height follows its width: height = width / ratio (the ratio is width / height,
 * 1 unless set).
 */
public class AutoAdaptHeightFrameLayout extends FrameLayout {

    private float mAspectHeightRatio = 1;

    public AutoAdaptHeightFrameLayout(Context context) {
        super(context);
    }

    public AutoAdaptHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoAdaptHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdaptHeightFrameLayout);
        mAspectHeightRatio = a.getFloat(R.styleable.AutoAdaptHeightFrameLayout_autoAdaptHeightFrameLayout_aspectHeightRatio, mAspectHeightRatio);
        a.recycle();
    }

    public void setAspectHeightRatio(float aspectRatio) {
        if (aspectRatio > 0 && mAspectHeightRatio != aspectRatio) {
            mAspectHeightRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / mAspectHeightRatio + 0.5f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
