/*
 * A transparent TextureView that runs a VelocityAnimation: moving elements are textured from four
 * colour-named drawables, plus one fixed pointer element whose position callers update. The
 * animation is created when the view is attached and released when it is detached. isPrepared
 * turns true only once the texture binding reports onAttached, and append and
 * updateExtraElementLocation do nothing until then. pause and resume flip a flag that a newly
 * created animation also honours. Creating, pausing, resuming and releasing the animation all
 * synchronize on the view.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.TextureView;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.glanim.callback.BindViewCallback;
import com.pelnoren.glanim.entity.ElementTextureBuilder;
import com.pelnoren.glanim.entity.ExtraFixedElementTextureBuilder;
import com.pelnoren.glanim.impl.veloctity.VelocityAnimation;
import com.pelnoren.glanim.impl.veloctity.VelocityAnimationElement;
import com.pelnoren.party.R;

public final class MoodRecordScoreAnimationView extends TextureView {

    /**
     * Four texture sources, one per drawable; each returns null if decoding throws and returns
     * false from shouldUpdateBitmap.
     */
    private final ElementTextureBuilder[] elementTextureBuilders;
    private VelocityAnimation mAnimation;
    private boolean isPrepared;
    /**
     * Texture slot for the next appended element, cycling 0, 1, 2, 3, 0.
     */
    private int index = 0;

    private boolean isPaused = false;

    /**
     * Passed to VelocityAnimation.init; 0x0a is 10.
     */
    private final long interval = 0x0a;
    private final ExtraFixedElementTextureBuilder mExtraElementTextureBuilder;
    /**
     * The pointer element's size, converted from 29x24 dp to pixels once, in the constructor.
     */
    private final int extraElementWidth;
    private final int extraElementHeight;

    public MoodRecordScoreAnimationView(Context context) {
        this(context, null);
    }

    public MoodRecordScoreAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodRecordScoreAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Not opaque, so content behind the view shows through its transparent pixels.
        setOpaque(false);
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_8888 keeps the alpha channel of the decoded drawables.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final Resources resources = getResources();

        extraElementWidth = DipPxConversion.dip2px(29);
        extraElementHeight = DipPxConversion.dip2px(24);

        elementTextureBuilders = new ElementTextureBuilder[]{
                new ElementTextureBuilder() {
                    @Override
                    public Bitmap provideBitmap() {
                        Bitmap bm = null;
                        try {
                            bm = BitmapFactory.decodeResource(resources, R.drawable.scoring_test_start_blue, opts);
                        } catch (Exception e) {

                        }
                        return bm;
                    }

                    @Override
                    public boolean shouldUpdateBitmap() {
                        return false;
                    }
                },
                new ElementTextureBuilder() {
                    @Override
                    public Bitmap provideBitmap() {
                        Bitmap bm = null;
                        try {
                            bm = BitmapFactory.decodeResource(resources, R.drawable.scoring_test_start_green, opts);
                        } catch (Exception e) {

                        }
                        return bm;
                    }

                    @Override
                    public boolean shouldUpdateBitmap() {
                        return false;
                    }
                },
                new ElementTextureBuilder() {
                    @Override
                    public Bitmap provideBitmap() {
                        Bitmap bm = null;
                        try {
                            bm = BitmapFactory.decodeResource(resources, R.drawable.scoring_test_start_red, opts);
                        } catch (Exception e) {

                        }
                        return bm;
                    }

                    @Override
                    public boolean shouldUpdateBitmap() {
                        return false;
                    }
                },
                new ElementTextureBuilder() {
                    @Override
                    public Bitmap provideBitmap() {
                        Bitmap bm = null;
                        try {
                            bm = BitmapFactory.decodeResource(resources, R.drawable.scoring_test_start_yellow, opts);
                        } catch (Exception e) {

                        }
                        return bm;
                    }

                    @Override
                    public boolean shouldUpdateBitmap() {
                        return false;
                    }
                }};

        // Supplies the pointer bitmap; it is opened only after the animation is bound, in
        // onAttached.
        mExtraElementTextureBuilder = () -> {
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeResource(resources, R.drawable.scoring_test_pointer, opts);
            } catch (Exception e) {
            }
            return bm;
        };
    }

    /**
     * The flag is cleared even when no animation exists yet, so one created later starts unpaused.
     */
    public void resume() {
        if (isPaused) {
            isPaused = false;
            if (mAnimation != null) {
                synchronized (MoodRecordScoreAnimationView.this) {
                    final VelocityAnimation animation = mAnimation;
                    if (animation != null) {
                        animation.resume();
                    }
                }
            }
        }
    }

    /**
     * Pausing also removes every element currently on screen, so resuming starts empty. The flag
     * is set even without an animation, so initAnimation starts the next one paused.
     */
    public void pause() {
        if (!isPaused) {
            isPaused = true;
            if (mAnimation != null) {
                synchronized (MoodRecordScoreAnimationView.this) {
                    VelocityAnimation animation = mAnimation;
                    if (animation != null) {
                        animation.pause();
                        animation.clearElement();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the location was passed on; coordinates are truncated to int. It
     * returns false before binding completes and after release.
     */
    public boolean updateExtraElementLocation(float x, float y) {
        boolean needNewElement = false;
        final VelocityAnimation animation = mAnimation;
        if (animation != null && isPrepared) {
            animation.updateExtraFixedElementLocation((int) x, (int) y);
            needNewElement = true;
        }
        return needNewElement;
    }

    /**
     * The caller's index goes to element.init, while this.index chooses the texture. Nothing is
     * added before the animation is prepared, and the texture counter does not move then.
     */
    public void append(int direct,
                       int index,
                       float startX,
                       float startY,
                       float initVX,
                       float initVY,
                       float gVX,
                       float gVY,
                       float startAngle,
                       long duration) {
        if (mAnimation != null && isPrepared) {
            final VelocityAnimationElement element = mAnimation.buildElement(this.index, duration);
            element.init(direct, index, startX, startY, initVX, initVY, gVX, gVY, startAngle);
            mAnimation.appendElement(element);
            this.index += 1;
            // Wraps at the number of texture builders, so with four builders the sequence is 0, 1,
            // 2, 3, 0.
            if (this.index >= elementTextureBuilders.length) {
                this.index = 0;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach creates an animation if none exists; after a detach released it, a new one
        // is built.
        initAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnimation();
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two animations from
     * being built.
     */
    private void initAnimation() {
        if (mAnimation == null) {
            synchronized (MoodRecordScoreAnimationView.this) {
                if (mAnimation == null) {
                    final VelocityAnimation animation = new VelocityAnimation();
                    mAnimation = animation;
                    mAnimation.init(interval);
                    mAnimation.bindTextureView(this, elementTextureBuilders, new BindViewCallback() {
                        @Override
                        public void onAttached() {
                            // The local animation is captured so onAttached from an animation that
                            // has since been replaced does nothing.
                            if (animation == mAnimation) {
                                isPrepared = true;
                                mAnimation.openExtraFixedElement(mExtraElementTextureBuilder);
                                // The pointer becomes visible only after binding, at its fixed
                                // size.
                                mAnimation.updateExtraFixedElementSize(extraElementWidth, extraElementHeight);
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
                    // A pause requested before attach is applied to the new animation right away.
                    if (isPaused) {
                        mAnimation.pause();
                    }
                }
            }
        }
    }

    /**
     * Releases under the lock and resets isPrepared, so append and location updates stop until the
     * next attach.
     */
    private void releaseAnimation() {
        if (mAnimation != null) {
            synchronized (MoodRecordScoreAnimationView.this) {
                final VelocityAnimation animation = mAnimation;
                if (animation != null) {
                    animation.release();
                    mAnimation = null;
                    isPrepared = false;
                }
            }
        }
    }
}
