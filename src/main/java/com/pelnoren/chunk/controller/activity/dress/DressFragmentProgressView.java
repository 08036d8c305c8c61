/*
 * Draws a progress bar as a white rounded rectangle filling the view, with a colored rounded bar
 * inset by 1 dp on top. The width of the colored bar follows a progress value that setProgress
 * clamps to the range 0 to 1.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class DressFragmentProgressView extends View {
    /**
     * Held in the range 0 to 1 by setProgress. It starts at 0, so only the white track draws at
     * first.
     */
    private float mProgress = 0f;
    private final Paint mPaint = new Paint();
    private final RectF mProgressRect = new RectF();
    private final int mProgressColor;
    /**
     * The 1 dp inset is converted to pixels once, in the constructor.
     */
    private final int mPadding;
    private final RectF mWhiteRect = new RectF();

    public DressFragmentProgressView(Context context) {
        this(context,null);
    }

    public DressFragmentProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DressFragmentProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressColor = ContextCompat.getColor(getContext(), R.color.color_859fea);
        mPadding = DipPxConversion.dip2px(getContext(),1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWhiteRect.set(0,0,getWidth(),getHeight());
        mPaint.setColor(Color.WHITE);
        // Both rectangles use a corner radius of 15 pixels, which is not scaled by density.
        canvas.drawRoundRect(mWhiteRect,15,15,mPaint);
        // At progress 0, only the white track is drawn.
        if(mProgress>0) {
            mPaint.setColor(mProgressColor);
            // The right edge is padding + (width - 2 * padding) * progress, so the bar fills the
            // inset track in proportion. For example, with width 200 and padding 2 at progress 0.5,
            // the bar spans x = 2 to 100. The right edge never falls left of the padding.
            mProgressRect.set(mPadding,mPadding,mPadding+(getWidth()-2*mPadding)*mProgress,getHeight()-mPadding);
            canvas.drawRoundRect(mProgressRect,15,15,mPaint);
        }
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped, so 1.4 becomes 1 and -0.2 becomes 0. This method requests
        // no redraw; the value shows on the next onDraw.
        if(progress>1) {
            progress = 1;
        }
        if(progress<0) {
            progress = 0;
        }
        mProgress = progress;
    }
}
