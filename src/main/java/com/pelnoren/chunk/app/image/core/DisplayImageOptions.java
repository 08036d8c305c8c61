package com.pelnoren.chunk.app.image.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.display.BitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.GifDisplayer;
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;

/**
 * 图片显示选项：占位图、缓存、解码和显示方式。由{@link Builder}创建，创建后不可变
 */
public final class DisplayImageOptions {

    /** 没有设置displayer时，直接显示Bitmap */
    private static final BitmapDisplayer SIMPLE_DISPLAYER = new BitmapDisplayer() {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            imageAware.setImageBitmap(bitmap);
        }

        @Override
        public Drawable buildDrawableForProcessingState(Drawable holder) {
            return holder;
        }
    };

    /** A private copy of the builder's settings, so later builder calls do not change these options. */
    private final Builder values;
    private final boolean syncLoading;

    private DisplayImageOptions(Builder builder, boolean syncLoading) {
        values = builder.copy();
        this.syncLoading = syncLoading;
    }

    /**
     * A copy of these options whose loads run on the calling thread.
     */
    DisplayImageOptions toSync() {
        return new DisplayImageOptions(values, true);
    }

    /** A Drawable given to the builder wins over a resource id; id 0 means no image. */
    Drawable getImageOnLoading(Resources res) {
        return getImage(res, values.imageOnLoading, values.imageResOnLoading);
    }

    Drawable getImageForEmptyUri(Resources res) {
        return getImage(res, values.imageForEmptyUri, values.imageResForEmptyUri);
    }

    /** True when a fail image (resource or Drawable) was given. */
    public boolean shouldShowImageOnFail() {
        return values.imageOnFail != null || values.imageResOnFail != 0;
    }

    Drawable getImageOnFail(Resources res) {
        return getImage(res, values.imageOnFail, values.imageResOnFail);
    }

    private static Drawable getImage(Resources res, Drawable drawable, int imageRes) {
        return drawable == null && imageRes != 0 ? res.getDrawable(imageRes, null) : drawable;
    }

    boolean isCacheInMemory() {
        return values.cacheInMemory;
    }

    boolean isCacheOnDisk() {
        return values.cacheOnDisk;
    }

    public boolean isConsiderExifParams() {
        return values.considerExifParams;
    }

    public ImageScaleType getImageScaleType() {
        return values.imageScaleType;
    }

    public Bitmap.Config getBitmapConfig() {
        return values.bitmapConfig;
    }

    BitmapDisplayer getDisplayer() {
        return values.displayer;
    }

    GifDisplayer getGifDisplayer() {
        return values.gifDisplayer;
    }

    boolean isDuplicateLoadUriToDisplay() {
        return values.duplicateLoadUriToDisplay;
    }

    boolean isCrossFade() {
        return values.crossFade;
    }

    boolean isSyncLoading() {
        return syncLoading;
    }

    /**
     * Defaults: no placeholder, no caching, no EXIF, power-of-2 sampling, ARGB_8888, the bitmap
     * shown as it is, GIFs looped forever, and a URI redisplayed even if it is already shown.
     */
    public static class Builder implements Cloneable {
        int imageResOnLoading;
        int imageResForEmptyUri;
        int imageResOnFail;
        Drawable imageOnLoading;
        Drawable imageForEmptyUri;
        Drawable imageOnFail;
        boolean cacheInMemory;
        boolean cacheOnDisk;
        boolean considerExifParams;
        ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        BitmapDisplayer displayer = SIMPLE_DISPLAYER;
        GifDisplayer gifDisplayer = new SimpleGifDisplayer();
        boolean duplicateLoadUriToDisplay = true;
        boolean crossFade;

        /** 加载中显示的图片 */
        public Builder showImageOnLoading(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageOnLoading(Drawable drawable) {
            imageOnLoading = drawable;
            return this;
        }

        /** URI为空时显示的图片 */
        public Builder showImageForEmptyUri(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(Drawable drawable) {
            imageForEmptyUri = drawable;
            return this;
        }

        /** 加载失败时显示的图片 */
        public Builder showImageOnFail(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        public Builder showImageOnFail(Drawable drawable) {
            imageOnFail = drawable;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /** 网络图片是否保存到磁盘缓存 */
        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /** 是否按JPEG的EXIF信息旋转/翻转图片 */
        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        /** null显示原图 */
        public Builder displayer(BitmapDisplayer displayer) {
            this.displayer = displayer == null ? SIMPLE_DISPLAYER : displayer;
            return this;
        }

        public Builder gifDisplayer(GifDisplayer gifDisplayer) {
            this.gifDisplayer = gifDisplayer == null ? new SimpleGifDisplayer() : gifDisplayer;
            return this;
        }

        /**
         * false: a URI that the view already shows (or is loading) is not loaded and shown again,
         * which keeps it from flickering when a list rebinds it.
         */
        public Builder setDuplicateLoadUriToDisplay(boolean duplicateLoadUriToDisplay) {
            this.duplicateLoadUriToDisplay = duplicateLoadUriToDisplay;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this, false);
        }

        Builder copy() {
            try {
                return (Builder) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
