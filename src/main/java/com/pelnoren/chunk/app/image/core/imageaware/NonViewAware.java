package com.pelnoren.chunk.app.image.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.assist.ViewScaleType;

/**
 * 没有View的载体：只加载图片交给监听，不显示
 */
public class NonViewAware implements ImageAware {

    private final ImageSize imageSize;

    /**
     * imageSize may be null, and the loader then decodes for the screen size.
     */
    public NonViewAware(ImageSize imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    public int getWidth() {
        return imageSize == null ? 0 : imageSize.getWidth();
    }

    @Override
    public int getHeight() {
        return imageSize == null ? 0 : imageSize.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.CROP;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    /**
     * Each instance is its own target, so two loads through different instances never cancel
     * each other.
     */
    @Override
    public int getId() {
        return System.identityHashCode(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
    }
}
