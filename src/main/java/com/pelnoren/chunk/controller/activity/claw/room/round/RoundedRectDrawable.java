package com.pelnoren.chunk.controller.activity.claw.room.round;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A rounded rect filled with a colour, or with a bitmap fitted into the bounds by scaleToFit.
 * Subclasses shape the corners themselves from mBoundsF, mRadius and mPaint.
 */
public class RoundedRectDrawable extends Drawable {
    protected final RectF mBoundsF = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected float mRadius;
    private final Bitmap mBitmap;
    private final BitmapShader mBitmapShader;
    private final Matrix.ScaleToFit mScaleToFit;
    private boolean mScaleBound = true;

    public RoundedRectDrawable(int color, float radius) {
        mRadius = radius;
        mBitmap = null;
        mBitmapShader = null;
        mScaleToFit = null;
        mPaint.setColor(color);
    }

    public RoundedRectDrawable(Bitmap bitmap, float radius, Matrix.ScaleToFit scaleToFit) {
        mRadius = radius;
        mBitmap = bitmap;
        mScaleToFit = scaleToFit == null ? Matrix.ScaleToFit.FILL : scaleToFit;
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mBitmapShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mBoundsF.set(bounds);
        if (mBitmapShader != null) {
            Matrix matrix = new Matrix();
            if (mScaleBound) {
                RectF src = new RectF(0, 0, Math.max(mBitmap.getWidth(), 1), Math.max(mBitmap.getHeight(), 1));
                matrix.setRectToRect(src, mBoundsF, mScaleToFit);
            } else {
                // Unscaled: the bitmap keeps its own size from the top-left corner and its edge
                // pixels are clamped over the rest of the bounds.
                matrix.setTranslate(mBoundsF.left, mBoundsF.top);
            }
            mBitmapShader.setLocalMatrix(matrix);
        }
    }

    /**
     * Whether the bitmap is fitted into the bounds (the default) or drawn at its own size.
     */
    public void setIsScaleBound(boolean scaleBound) {
        mScaleBound = scaleBound;
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        canvas.drawRoundRect(mBoundsF, mRadius, mRadius, mPaint);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
