package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows its picture cut to a circle, with an optional border ring and an optional
 * colour laid over the picture (for example a dark veil under a text).
 */
public class CircleImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBorderColor = 0xFF000000;
    private int mBorderWidth;
    private boolean mForegroundColorOpen;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStyle(Paint.Style.FILL);
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        if (mBorderColor != borderColor) {
            mBorderColor = borderColor;
            invalidate();
        }
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * Width of the border ring in pixels; 0 draws none.
     */
    public void setBorderWidth(int borderWidth) {
        if (mBorderWidth != borderWidth) {
            mBorderWidth = borderWidth;
            invalidate();
        }
    }

    /**
     * Lays the colour over the picture, inside the border.
     */
    public void openForegroundColor(int color) {
        mForegroundPaint.setColor(color);
        mForegroundColorOpen = true;
        invalidate();
    }

    public void closeForegroundColor() {
        if (mForegroundColorOpen) {
            mForegroundColorOpen = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f;
        float innerRadius = Math.max(0f, radius - mBorderWidth);

        int save = canvas.save();
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, innerRadius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        if (mForegroundColorOpen) {
            canvas.drawCircle(cx, cy, innerRadius, mForegroundPaint);
        }
        canvas.restoreToCount(save);

        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
