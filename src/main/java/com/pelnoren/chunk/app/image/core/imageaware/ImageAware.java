package com.pelnoren.chunk.app.image.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnoren.chunk.app.image.core.assist.ViewScaleType;

/**
 * 显示图片的载体，如对{@link android.widget.ImageView}的包装
 */
public interface ImageAware {
    /**
     * Width to decode the image for, or 0 when it is not known yet.
     */
    int getWidth();

    int getHeight();

    ViewScaleType getScaleType();

    /**
     * Null when there is no view or it has been collected.
     */
    View getWrappedView();

    boolean isCollected();

    /**
     * Tells the loads of one target from those of another; the same view gives the same id.
     */
    int getId();

    void setImageDrawable(Drawable drawable);

    void setImageBitmap(Bitmap bitmap);
}
