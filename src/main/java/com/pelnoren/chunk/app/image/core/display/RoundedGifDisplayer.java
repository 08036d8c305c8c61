/*
 * Builds an animated GifDrawable from a GIF file's path, applies the inherited loop count and this
 * displayer's corner radius, then sets it on the target. When the target is a GifImageViewAware
 * that has an animation listener, the listener is attached before the drawable is displayed.
 */
package com.pelnoren.chunk.app.image.core.display;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

/**
 * 圆角显示GIF图片
 */
public final class RoundedGifDisplayer extends SimpleGifDisplayer {
    private final float mRadius;

    public RoundedGifDisplayer(int gifCycles, float radius) {
        super(gifCycles);
        mRadius = radius;
    }

    public RoundedGifDisplayer(float radius) {
        this(0, radius);
    }

    @Override
    public void display(File gif, ImageAware imageAware, LoadedFrom loadedFrom) {
        GifDrawableBuilder builder = new GifDrawableBuilder();
        GifDrawable drawable = null;
        // If the builder throws IOException, nothing is set on the target. When the build itself
        // fails, drawable is still null and is passed to recycle as is.
        try {
            builder.from(gif.getPath());
            drawable = builder.build();
            drawable.setLoopCount(loopCount);
            drawable.setCornerRadius(mRadius);
            if (imageAware instanceof GifImageViewAware) {
                AnimationListener listener = ((GifImageViewAware) imageAware)
                        .getAnimationListener();
                if (listener != null) {
                    drawable.addAnimationListener(listener);
                }
            }
            imageAware.setImageDrawable(drawable);
        } catch (IOException e) {
            recycle(drawable);
        }
    }
}
