package com.pelnoren.chunk.app.image.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;

/**
 * 圆形显示图片(居中裁剪)，可在圆的内侧描边
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    protected int innerStrokeWidth;
    protected int innerStrokeColor;

    public CircleBitmapDisplayer() {
        this(0, 0);
    }

    /**
     * The stroke color is 0 (transparent), so nothing is drawn until a color is set.
     */
    public CircleBitmapDisplayer(int strokeWidth) {
        this(strokeWidth, 0);
    }

    public CircleBitmapDisplayer(int strokeWidth, int strokeColor) {
        innerStrokeWidth = strokeWidth;
        innerStrokeColor = strokeColor;
    }

    /**
     * A ring of width pixels in color, drawn just inside the circle's edge.
     */
    public CircleBitmapDisplayer setInnerStroke(int width, int color) {
        innerStrokeWidth = width;
        innerStrokeColor = color;
        return this;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new RoundedAvatarDrawable(bitmap, innerStrokeWidth, innerStrokeColor));
    }

    @Override
    public Drawable buildDrawableForProcessingState(Drawable holder) {
        // Only a bitmap placeholder can be made round; any other drawable is returned as it is.
        if (holder instanceof BitmapDrawable) {
            return new RoundedAvatarDrawable(((BitmapDrawable) holder).getBitmap(), innerStrokeWidth, innerStrokeColor);
        }
        return holder;
    }

    /**
     * The bitmap cropped from its centre into the largest circle the bounds hold.
     */
    public static class RoundedAvatarDrawable extends Drawable {
        /** The circle's square, centred in the bounds. */
        protected final RectF mRectF = new RectF();
        private final RectF mStrokeRectF = new RectF();
        private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final BitmapShader mShader;
        private final int mBitmapWidth;
        private final int mBitmapHeight;

        public RoundedAvatarDrawable(Bitmap bitmap, int strokeWidth, int strokeColor) {
            mBitmapWidth = bitmap.getWidth();
            mBitmapHeight = bitmap.getHeight();
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapPaint.setShader(mShader);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(strokeWidth);
            mStrokePaint.setColor(strokeColor);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            float side = Math.min(bounds.width(), bounds.height());
            mRectF.set(bounds.exactCenterX() - side / 2, bounds.exactCenterY() - side / 2,
                    bounds.exactCenterX() + side / 2, bounds.exactCenterY() + side / 2);
            float half = mStrokePaint.getStrokeWidth() / 2;
            mStrokeRectF.set(mRectF.left + half, mRectF.top + half, mRectF.right - half, mRectF.bottom - half);
            // Scaled so the shorter side fills the circle, then centred.
            float scale = side / Math.max(Math.min(mBitmapWidth, mBitmapHeight), 1);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(mRectF.centerX() - mBitmapWidth * scale / 2, mRectF.centerY() - mBitmapHeight * scale / 2);
            mShader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawOval(mRectF, mBitmapPaint);
            if (mStrokePaint.getStrokeWidth() > 0 && Color.alpha(mStrokePaint.getColor()) != 0) {
                canvas.drawOval(mStrokeRectF, mStrokePaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return mBitmapWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mBitmapHeight;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            mBitmapPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mBitmapPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }
    }
}
