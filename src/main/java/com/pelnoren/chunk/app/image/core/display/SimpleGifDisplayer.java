/*
 * Shows a GIF file by decoding it into a GifDrawable and setting its loop count. For a
 * GifImageViewAware it also attaches that view's animation listener, then sets the drawable on the
 * view. Any exception along this path is logged and the partly built drawable is recycled. The
 * static recycle helpers stop and release GifDrawables, either one given directly or one taken off
 * an ImageView.
 */
package com.pelnoren.chunk.app.image.core.display;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.core.assist.LoadedFrom;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;

import java.io.File;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class SimpleGifDisplayer implements GifDisplayer {

    /**
     * Passed to GifDrawable.setLoopCount. 0, the default from the no-argument constructor, loops
     * without end.
     */
    protected final int loopCount;

    /**
     * Creates instance which loops GIF {@code loopCount} times
     * @param loopCount number of times GIF should be played
     */
    public SimpleGifDisplayer(int loopCount) {
        this.loopCount = loopCount;
    }

    public SimpleGifDisplayer() {
        this(0);
    }

    @Override
    public void display(File file, ImageAware imageAware, LoadedFrom loadedFrom) {
        final GifDrawableBuilder builder = new GifDrawableBuilder();
        GifDrawable drawable = null;
        try {
            builder.from(file.getPath());

            drawable = builder.build();

            // A count outside 0..65535 makes the library throw here, which lands in the catch
            // below and recycles the already built drawable.
            drawable.setLoopCount(loopCount);

            if (imageAware instanceof GifImageViewAware) {
                final AnimationListener animationListener = ((GifImageViewAware) imageAware).getAnimationListener();
                // GifImageViewAware holds the listener weakly, so it can be null once collected.
                // In that case no listener is added.
                if (animationListener != null) {
                    drawable.addAnimationListener(animationListener);
                }
            }

            imageAware.setImageDrawable(drawable);
        } catch (Exception e) {
            Log.w(SimpleGifDisplayer.class.getSimpleName(), "Cannot display GIF " + file.getPath(), e);
            // drawable is still null if build() failed, and recycle() skips null.
            recycle(drawable);
        }
    }
    
    /**
     * Stops GifDrawable animation, sets null drawable and recycles GifDrawable
     * @param imageView ImageView from which get the GifDrawable
     */
    public static void recycle(ImageView imageView){
        if (imageView==null)
            return;
        final Drawable drawable = imageView.getDrawable();
        if (drawable instanceof GifDrawable) {
            // Detaching first keeps the view from drawing a drawable whose native resources are
            // freed on the next line.
            imageView.setImageDrawable(null);
            recycle((GifDrawable)drawable);
        }
    }

    /**
     * Stops GifDrawable animation and recycles
     * @param drawable GifDrawable to recycle
     */
    protected static void recycle(GifDrawable drawable){
        if (drawable != null) {
            try {
                // Stops a running animation before release. Any exception here is swallowed so
                // cleanup never propagates to callers.
                if (drawable.isRunning()) {
                    drawable.stop();
                }
                // Clears the callback so the drawable no longer invalidates its former view.
                drawable.setCallback(null);
                if (!drawable.isRecycled())
                    drawable.recycle();
            } catch (Exception ignored) {
            }
        }
    }
}
