/*
 * A transparent TextureView that draws moving elements through VelocityAnimation, with up to two
 * layers whose images callers swap by tag. initAnimation creates the animation and binds it to
 * this view; the attach callback sets isPrepared, and append adds elements only when the animation
 * exists and isPrepared is true. Each layer's ElementTextureBuilder compares the tag it last
 * handed out with the current one, so a fresh bitmap copy is pulled only after updateElement
 * changes the tag. pause and resume track isPaused across animation instances, and
 * releaseAnimation frees the animation so initAnimation can build a new one.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.pelnoren.glanim.callback.BindViewCallback;
import com.pelnoren.glanim.entity.ElementTextureBuilder;
import com.pelnoren.glanim.impl.veloctity.VelocityAnimation;
import com.pelnoren.glanim.impl.veloctity.VelocityAnimationElement;

public final class GiftFloatAnimationView extends TextureView {

    /**
     * volatile so the unlocked null checks in the public methods see the latest instance; creation
     * and release happen inside the lock on this view.
     */
    private volatile VelocityAnimation mAnimation;
    private final int mMaxElementCount = 2;
    private final String[] mElementTags;
    private final Bitmap[] mElementBitmaps;
    private final ElementTextureBuilder[] elementTextureBuilders;
    private boolean isPrepared;
    private final BitmapFactory.Options config;
    private boolean isPaused;
    /**
     * Shrinks and fades each element over its life. At progress 0, scale and alpha are both 1; at
     * 0.5, scale is 0.75 and alpha 0.6; at 1, scale is 0.5 and alpha 0.2.
     */
    private final VelocityAnimationElement.ScaleAndAlphaDelegate mDelegate = new VelocityAnimationElement.ScaleAndAlphaDelegate() {
        @Override
        public float onProvideCurrentScale(float progress) {
            return 1.0f - progress * 0.5f;
        }

        @Override
        public float onProvideCurrentAlpha(float progress) {
            return 1.0f - progress * 0.8f;
        }
    };
    private final long interval = 17L;

    public GiftFloatAnimationView(Context context) {
        this(context, null);
    }

    public GiftFloatAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftFloatAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Non-opaque so content behind the view shows through areas it does not draw.
        setOpaque(false);
        config = new BitmapFactory.Options();
        config.inPreferredConfig = Bitmap.Config.ARGB_8888;
        isPaused = false;
        mElementTags = new String[mMaxElementCount];
        mElementBitmaps = new Bitmap[mMaxElementCount];
        elementTextureBuilders = new ElementTextureBuilder[mMaxElementCount];
        for (int i = 0; i < mMaxElementCount; i++) {
            // A per-iteration copy, because the anonymous builder needs an effectively final
            // index.
            int elementIndex = i;
            elementTextureBuilders[i] = new ElementTextureBuilder() {

                // Tag of the bitmap this builder last provided. It starts as null, so a layer
                // whose tag is still null reports no update.
                private String provideElementTag;

                @Override
                public boolean shouldUpdateBitmap() {
                    return !TextUtils.equals(provideElementTag, mElementTags[elementIndex]);
                }

                @Override
                public Bitmap provideBitmap() {
                    provideElementTag = mElementTags[elementIndex];
                    // Hands out a mutable ARGB_8888 copy, so the stored bitmap is never given
                    // away; returns null when the layer has no bitmap.
                    return mElementBitmaps[elementIndex] == null ? null : mElementBitmaps[elementIndex].copy(Bitmap.Config.ARGB_8888, true);
                }
            };
        }
    }

    /**
     * Layers at or above mMaxElementCount are ignored. Passing the current tag again keeps the old
     * bitmap, even if a different one is given. The bitmap is stored by reference and copied only
     * when a builder provides it.
     */
    public void updateElement(int layer, @Nullable String tag, @Nullable Bitmap bitmap) {
        if (layer >= mMaxElementCount) {
            return;
        }
        if (TextUtils.equals(mElementTags[layer], tag)) {
            return;
        }
        mElementTags[layer] = tag;
        mElementBitmaps[layer] = bitmap;
    }

    public void resume() {
        if (!isPaused) {
            return;
        }
        isPaused = false;
        if (mAnimation == null) {
            return;
        }
        // Checked again under the lock, because releaseAnimation may clear the field between the
        // first check and here.
        synchronized (GiftFloatAnimationView.this) {
            if (mAnimation != null) {
                mAnimation.resume();
            }
        }
    }

    public void pause() {
        if (isPaused) {
            return;
        }
        // Set even when no animation exists, so initAnimation starts the next animation paused.
        isPaused = true;
        if (mAnimation == null) {
            return;
        }
        synchronized (GiftFloatAnimationView.this) {
            if (mAnimation != null) {
                mAnimation.pause();
                // Pausing also drops the elements already on screen.
                mAnimation.clearElement();
            }
        }
    }

    public void append(int layer, int x, int y,
                       float velocityX, float deltaVelocityX,
                       float velocityY, float deltaVelocityY,
                       float rotateVelocity, float scale, float alpha,
                       long durationTime) {
        // Elements appended before the texture view is bound, or after release, are dropped
        // silently.
        if (mAnimation == null) {
            return;
        }
        if (!isPrepared) {
            return;
        }
        VelocityAnimationElement element = mAnimation.buildElement(layer, durationTime);
        element.init(x, y, velocityX, deltaVelocityX, velocityY, deltaVelocityY, rotateVelocity, scale, alpha);
        element.setScaleAndAlphaDelegate(mDelegate);
        mAnimation.appendElement(element);
    }

    public void initAnimation() {
        if (mAnimation != null) {
            return;
        }
        synchronized (GiftFloatAnimationView.this) {
            if (mAnimation != null) {
                return;
            }
            // The local copy lets the attach callback tell whether it still belongs to the current
            // animation, so a callback from a released animation does not mark the view prepared.
            final VelocityAnimation animation = mAnimation = new VelocityAnimation();
            mAnimation.init(interval);
            mAnimation.bindTextureView(this, elementTextureBuilders, new BindViewCallback() {
                @Override
                public void onAttached() {
                    if (animation == mAnimation) {
                        isPrepared = true;
                    }
                }

                @Override
                public void onDetached() {
                    isPrepared = false;
                }

                @Override
                public void onDetachedByError() {
                    isPrepared = false;
                }
            });
            if (isPaused) {
                mAnimation.pause();
            }
        }
    }

    public void releaseAnimation() {
        if (mAnimation == null) {
            return;
        }
        synchronized (GiftFloatAnimationView.this) {
            if (mAnimation != null) {
                mAnimation.release();
                mAnimation = null;
                isPrepared = false;
            }
        }
    }

    /**
     * Fixed motion parameters set once in the constructor, plus public integer random-range fields
     * that start at 0 and can be assigned freely.
     */
    public static class AnimationConfig {
        public final float velocityX;
        public final float deltaVelocityX;
        public final float velocityY;
        public final float deltaVelocityY;
        public final float rotateVelocity;
        public final long duration;

        public int velocityXRandom;
        public int velocityXRandomOffset;
        public int velocityYRandom;
        public int velocityYRandomOffset;
        public int deltaVelocityXRandom;
        public int deltaVelocityYRandom;

        public AnimationConfig(float velocityX, float deltaVelocityX,
                               float velocityY, float deltaVelocityY,
                               float rotateVelocity, long duration) {
            this.velocityX = velocityX;
            this.deltaVelocityX = deltaVelocityX;
            this.velocityY = velocityY;
            this.deltaVelocityY = deltaVelocityY;
            this.rotateVelocity = rotateVelocity;
            this.duration = duration;
        }
    }
}
