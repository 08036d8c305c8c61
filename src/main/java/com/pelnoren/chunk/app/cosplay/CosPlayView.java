/*
 * Shows a dress-up figure as three full-size layers stacked in this order: a bitmap below, a
 * looping animation in the middle, and a bitmap above, with an inflated loading indicator on top
 * of them. setCrossDress swaps both bitmaps. When the entity's animation resource path differs
 * from the one before, it asks LottieCosPlayAnimationManager to build the animation in the
 * background. The build callback changes the animation layer only if the view still holds that
 * entity, or one with the same path. The anchor fractions set the pivot used for scaling and
 * rotation, which onSizeChanged and the setters recompute.
 */
package com.pelnoren.chunk.app.cosplay;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.cosplay.animation.LottieCosPlayAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class CosPlayView extends FrameLayout {
    private final ImageView below;
    private final ImageView above;

    private final AutoHeightDefaultAnimationView mAutoHeightDefaultAnimationView;

    private final View loadingView;
    private final View progressView;

    /**
     * Held only while the failed-build callback empties the current entity's resource path.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Pivot fractions of width and height; for example, width 200 with anchorX 0.5 gives pivotX
     * 100, the horizontal center.
     */
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;

    public CosPlayView(final Context context) {
        this(context, null, 0);
    }

    public CosPlayView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children are added in drawing order, so the loading layout inflated last paints over all
     * three layers; init must run after findViewById because it resizes those views' layout
     * params.
     */
    public CosPlayView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        {
            below = new ImageView(context);
            below.setScaleType(ImageView.ScaleType.FIT_CENTER);
            below.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT));
            addView(below);
        }
        {
            mAutoHeightDefaultAnimationView = new AutoHeightDefaultAnimationView(context);
            // Looping keeps the middle layer animating until it is dismissed or paused.
            mAutoHeightDefaultAnimationView.setLoop(true);
            mAutoHeightDefaultAnimationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mAutoHeightDefaultAnimationView);
        }
        {
            above = new ImageView(context);
            above.setScaleType(ImageView.ScaleType.FIT_CENTER);
            above.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT));
            addView(above);
        }
        // attachToRoot is true, so the loading layout becomes a child of this FrameLayout, placed
        // after the three layers.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_fashion_loading, this, true);
        loadingView = findViewById(R.id.loadingViewLayout);
        progressView = findViewById(R.id.progressView);
        init(context, attrs);
    }

    /**
     * Last entity passed to setCrossDress; it is compared by reference both there and in the build
     * callback, and clear sets it to null.
     */
    private CrossDressDrawEntity mCurrentCrossDress;

    private void init(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview, so attributes and sizes are not applied there.
        if (isInEditMode()) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CosPlayView);
        // Reads the first CosPlayView attribute as a pixel size, falling back to 60 when it is not
        // set.
        int loadingSize = a.getDimensionPixelSize(0, 60);
        a.recycle();

        ViewGroup.LayoutParams loadingViewLayout = loadingView.getLayoutParams();
        // Layout params can be absent on an inflated child; in that case the size is left
        // untouched.
        if (loadingViewLayout != null) {
            loadingViewLayout.width = loadingSize;
            loadingViewLayout.height = loadingSize;
        }

        // The spinner is three quarters of the loading box, truncated: 60 gives 45, and 61 gives
        // 45 (45.75 cut down).
        int progressViewSize = (int) (loadingSize * 0.75);
        ViewGroup.LayoutParams progressViewLayout = progressView.getLayoutParams();
        if (progressViewLayout != null) {
            progressViewLayout.width = progressViewSize;
            progressViewLayout.height = progressViewSize;
        }
    }

    /**
     * Also updates the pivot at once when the view already has a size.
     */
    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
        if (getWidth() > 0) {
            // For example, height 300 with anchorY 1 puts the pivot on the bottom edge at 300.
            setPivotY((float) getHeight() * anchorY);
        }
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
        if (getWidth() > 0) {
            setPivotX((float) getWidth() * anchorX);
        }
    }

    public float getAnchorY() {
        return anchorY;
    }

    /**
     * Only toggles visibility; the next setCrossDress with a different entity sets it again from
     * that entity's flag.
     */
    public void setShowLoading(boolean show) {
        this.loadingView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 初始化CosPlay
     */
    public void setCrossDress(CrossDressDrawEntity crossDressDrawEntity) {
        // A null entity hides the loading view and resets the bitmaps, the animation and the
        // current entity.
        if (crossDressDrawEntity == null) {
            this.loadingView.setVisibility(GONE);
            clear();
        } else {
            // Passing the same object again does nothing, so changes made to its fields are not
            // redrawn.
            if (this.mCurrentCrossDress != crossDressDrawEntity) {
                this.loadingView.setVisibility(crossDressDrawEntity.isShowLoading() ? VISIBLE : GONE);

                // The previous entity is kept so its animation path can be compared with the new
                // one.
                CrossDressDrawEntity lastCrossDressEntity = this.mCurrentCrossDress;
                this.mCurrentCrossDress = crossDressDrawEntity;

                above.setImageBitmap(mCurrentCrossDress.above);
                below.setImageBitmap(mCurrentCrossDress.below);


                // An animation is built only when the entity has an animation item with a
                // non-empty resource path.
                boolean canGeneAnim = crossDressDrawEntity.itemWithAnimation != null && !TextUtils.isEmpty(crossDressDrawEntity.itemWithAnimation.getResourcePath());
                if (canGeneAnim) {
                    // The animation is rebuilt when there is no previous entity, the previous one
                    // had no animation, or the paths differ; with an equal path the animation
                    // already playing continues untouched.
                    boolean replace = lastCrossDressEntity == null
                            || lastCrossDressEntity.itemWithAnimation == null
                            || !TextUtils.equals(lastCrossDressEntity.itemWithAnimation.getResourcePath(),
                            crossDressDrawEntity.itemWithAnimation.getResourcePath());
                    if (replace) {
                        try {
                            // The build runs on a background task and the callback is posted back
                            // to the UI thread; isPreview false selects the non-preview cache.
                            LottieCosPlayAnimationManager.ins().generateCosPlayAnim(crossDressDrawEntity.itemWithAnimation.getItemId(), new File(crossDressDrawEntity.itemWithAnimation.getResourcePath()), crossDressDrawEntity.itemWithAnimation.getEffectType(), false, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                                @Override
                                public void onBuildFinished(final AbsLottieAnimationEntity result) {
                                    // Results that arrive after the user has moved to an entity
                                    // with a different path are dropped, so a slow build cannot
                                    // overwrite the animation now shown.
                                    if (mCurrentCrossDress == crossDressDrawEntity
                                            || (mCurrentCrossDress != null && mCurrentCrossDress.itemWithAnimation != null
                                            && TextUtils.equals(mCurrentCrossDress.itemWithAnimation.getResourcePath(),
                                            crossDressDrawEntity.itemWithAnimation.getResourcePath()))) {
                                        if (result != null) {
                                            displayAnimationView(result);
                                        } else {
                                            // A failed build hides the layer and empties the
                                            // current entity's path, so a later entity with the
                                            // original path compares unequal at the replace check
                                            // and triggers a new build.
                                            dismissAnimationView();
                                            lock.lock();
                                            try {
                                                if (mCurrentCrossDress.itemWithAnimation != null) {
                                                    mCurrentCrossDress.itemWithAnimation.setResourcePath("");
                                                }
                                            } finally {
                                                lock.unlock();
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // With no animation for this entity, the middle layer is cleared and hidden.
                    dismissAnimationView();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width means the view is not yet laid out, so the pivot waits for a real size.
        if (w > 0) {
            setPivotX((float) w * anchorX);
            setPivotY((float) h * anchorY);
        }
    }

    public void pauseAnimation() {
        mAutoHeightDefaultAnimationView.pauseAnimation();
    }

    public void resumeAnimation() {
        mAutoHeightDefaultAnimationView.playLottieAnimationAgain();
    }

    /**
     * Nulling the current entity makes the next non-null setCrossDress count as new, even if it is
     * the same object.
     */
    public void clear() {
        this.mCurrentCrossDress = null;
        above.setImageBitmap(null);
        below.setImageBitmap(null);
        dismissAnimationView();
    }

    private void displayAnimationView(AbsLottieAnimationEntity entity) {
        // The animation is prepared before the layer is made visible, so it is never shown empty.
        mAutoHeightDefaultAnimationView.prepareAndPlayAnimation(entity);
        mAutoHeightDefaultAnimationView.setVisibility(VISIBLE);
    }

    private void dismissAnimationView() {
        // Cleared first, then hidden; the layer stays GONE until displayAnimationView runs again.
        mAutoHeightDefaultAnimationView.clear();
        mAutoHeightDefaultAnimationView.setVisibility(GONE);
    }

    @Deprecated
    public void setSingleItem(CrossDressDrawEntity crossDressDrawEntity) {
    }

    @Deprecated
    public void setAnimation(int index, IAnimationTargetFrameListener callBack, int targetFrame) {
    }

    public interface IAnimationTargetFrameListener {
        void onAnimationStart(int count);
    }

}
