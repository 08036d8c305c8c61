package com.pelnoren.chunk.app.image.core.imageaware;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.AnimationListener;

/**
 * {@link ImageAware Image aware view} that wraps an ImageView showing GIFs.
 */
public class GifImageViewAware extends ImageViewAware {
    /**
     * This is null when no listener was given. The weak reference stops the wrapper from keeping
     * the listener's owner alive.
     */
    final WeakReference<AnimationListener> refAnimListener;
    /**
     * Constructor
     *
     * @param imageView {@link ImageView ImageView} that should be wrapped
     */
    public GifImageViewAware(ImageView imageView) throws IllegalViewAwareException {
        this(imageView, null);
    }

    /**
     * Constructor
     * <br /> The listener is held by a weak reference
     *
     * @param imageView {@link ImageView ImageView} that should be wrapped
     * @param animListener {@link AnimationListener AnimationListener} that should be added to GifDrawable
     */
    public GifImageViewAware(ImageView imageView, AnimationListener animListener) throws IllegalViewAwareException {
        super(imageView);
        if (animListener != null)
            refAnimListener = new WeakReference<AnimationListener>(animListener);
        else
            refAnimListener=null;
    }

    /**
     * @return {@link AnimationListener} that will be added to {@link pl.droidsonroids.gif.GifDrawable}
     */
    public AnimationListener getAnimationListener(){
        // Returns null if no listener was set or if it has already been garbage-collected.
        return refAnimListener!=null?refAnimListener.get():null;
    }
}
