package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view cut to a circle, or, once a corner radius is set, to a rounded rectangle; with an
 * optional border along the edge.
 */
public class CustomizeCircleImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Corner radius in pixels; negative draws a circle.
     */
    private float mRadius = -1f;
    private float mBorderWidth;
    private int mBorderColor = 0xFFFFFFFF;

    public CustomizeCircleImageView(Context context) {
        this(context, null);
    }

    public CustomizeCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizeCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = Math.max(0f, borderWidth);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        setBorderWidth((float) borderWidth);
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        float half = mBorderWidth / 2f;
        mRect.set(half, half, width - half, height - half);
        float radius = mRadius < 0 ? Math.min(width, height) / 2f : mRadius;
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
        }
    }
}
