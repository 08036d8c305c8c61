/*
 * A blank Space whose height is derived from the width it is offered, as that width divided by an
 * aspect ratio set in XML or through setAspectHeightRatio; the parent's height constraint is
 * ignored.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.legacy.widget.Space;

import com.pelnoren.party.R;

public class AutoAdaptHeightSpace extends Space {

    private float mAspectHeightRatio = 1;

    public AutoAdaptHeightSpace(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoAdaptHeightSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoAdaptHeightSpace(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0);
    }

    public void setAspectHeightRatio(float aspectRatio) {
        // Request a layout so the new ratio takes effect right away.
        mAspectHeightRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Without attributes the ratio keeps its default of 1, so the space is square.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoAdaptHeightSpace);
        if (a != null) {
            mAspectHeightRatio = a.getFloat(R.styleable.AutoAdaptHeightSpace_autoAdaptHeightSpace_aspectHeightRatio, mAspectHeightRatio);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The quotient is truncated: width 375 with ratio 2 gives 187.5, measured as 187.
        int height = (int) (width / mAspectHeightRatio);

        // The width spec passes through unchanged while the height is forced EXACTLY.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
