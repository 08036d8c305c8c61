package com.pelnoren.chunk.app.image.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.core.assist.ViewScaleType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * {@link ImageAware}对{@link ImageView}的包装，只弱引用该ImageView
 */
public class ImageViewAware implements ImageAware {

    protected final Reference<ImageView> viewRef;

    public ImageViewAware(ImageView imageView) throws IllegalViewAwareException {
        if (imageView == null) {
            throw new IllegalViewAwareException("imageView must not be null");
        }
        viewRef = new WeakReference<>(imageView);
    }

    /**
     * The laid-out width, else a fixed layout width, else the view's max width; 0 if none is known.
     */
    @Override
    public int getWidth() {
        ImageView view = viewRef.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getWidth();
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        if (width <= 0 && view.getMaxWidth() > 0 && view.getMaxWidth() < Integer.MAX_VALUE) {
            width = view.getMaxWidth();
        }
        return Math.max(width, 0);
    }

    @Override
    public int getHeight() {
        ImageView view = viewRef.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = view.getHeight();
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        if (height <= 0 && view.getMaxHeight() > 0 && view.getMaxHeight() < Integer.MAX_VALUE) {
            height = view.getMaxHeight();
        }
        return Math.max(height, 0);
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView view = viewRef.get();
        return view == null ? ViewScaleType.CROP : ViewScaleType.fromImageView(view);
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        ImageView view = viewRef.get();
        return view == null ? super.hashCode() : System.identityHashCode(view);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        ImageView view = viewRef.get();
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        ImageView view = viewRef.get();
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
