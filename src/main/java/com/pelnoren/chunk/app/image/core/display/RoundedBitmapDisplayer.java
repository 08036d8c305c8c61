package com.pelnoren.chunk.app.image.core.display;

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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;

/**
 * 圆角矩形显示图片
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {

    protected final int cornerRadius;
    protected final int margin;
    /** true: the bitmap is stretched over the rect; false: it keeps its ratio, cropped from the centre. */
    protected final boolean stretch;

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        this(cornerRadiusPixels, 0);
    }

    /**
     * marginPixels is left empty around the image on every side.
     */
    public RoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
        this(cornerRadiusPixels, marginPixels, true);
    }

    public RoundedBitmapDisplayer(int cornerRadiusPixels, boolean stretch) {
        this(cornerRadiusPixels, 0, stretch);
    }

    private RoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels, boolean stretch) {
        this.cornerRadius = cornerRadiusPixels;
        this.margin = marginPixels;
        this.stretch = stretch;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin, stretch));
    }

    @Override
    public Drawable buildDrawableForProcessingState(Drawable holder) {
        if (holder instanceof BitmapDrawable) {
            return new RoundedDrawable(((BitmapDrawable) holder).getBitmap(), cornerRadius, margin, stretch);
        }
        return holder;
    }

    /**
     * The bitmap drawn in a rounded rect: the bounds inset by margin.
     */
    public static class RoundedDrawable extends Drawable {
        protected final float cornerRadius;
        protected final int margin;
        protected final RectF mRect = new RectF();
        private final boolean stretch;
        private final int bitmapWidth;
        private final int bitmapHeight;
        private final BitmapShader bitmapShader;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            this(bitmap, cornerRadius, margin, true);
        }

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin, boolean stretch) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;
            this.stretch = stretch;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRect.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
            Matrix matrix = new Matrix();
            float widthScale = mRect.width() / Math.max(bitmapWidth, 1);
            float heightScale = mRect.height() / Math.max(bitmapHeight, 1);
            if (stretch) {
                matrix.setScale(widthScale, heightScale);
                matrix.postTranslate(mRect.left, mRect.top);
            } else {
                float scale = Math.max(widthScale, heightScale);
                matrix.setScale(scale, scale);
                matrix.postTranslate(mRect.centerX() - bitmapWidth * scale / 2, mRect.centerY() - bitmapHeight * scale / 2);
            }
            bitmapShader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return bitmapWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmapHeight;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }
    }
}
