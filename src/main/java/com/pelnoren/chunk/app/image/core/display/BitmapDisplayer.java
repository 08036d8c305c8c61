package com.pelnoren.chunk.app.image.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;

/**
 * 决定如何显示图片
 */
public interface BitmapDisplayer {
    /**
     * 显示Bitmap到ImageAware内容中
     *
     * @param bitmap       加载完成图片
     * @param imageAware   ImageAware ，该实例为通过源载体包装为指定的显示图片的载体,如{@link android.widget.ImageView}
     * @param loadedFrom   从哪个源加载的图片
     */
    void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);

    /**
     * Wraps the placeholder shown while loading so it matches the final look; implementations
     * return the holder unchanged when they cannot convert it.
     */
    Drawable buildDrawableForProcessingState(Drawable holder);
}
