package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelnoren.party.R;

/**
 * Image view whose height follows its width: height = width / ratio (the ratio is width / height,
 * 1 unless set).
 */
public class AutoAdaptHeightImageView extends AppCompatImageView {

    private float mAspectHeightRatio = 1;

    public AutoAdaptHeightImageView(Context context) {
        super(context);
    }

    public AutoAdaptHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoAdaptHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdaptHeightImageView);
        mAspectHeightRatio = a.getFloat(R.styleable.AutoAdaptHeightImageView_autoAdaptHeightImageView_aspectHeightRatio, mAspectHeightRatio);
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
        if (width > 0) {
            int height = (int) (width / mAspectHeightRatio + 0.5f);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
