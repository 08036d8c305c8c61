/*
 * Plays one effect entity either as a Lottie animation or as a video effect. The view's height
 * follows the parent's height spec, and its width keeps the entity's aspect ratio. A prepare call
 * clears the previous effect, stores the entity and installs a one-shot LayoutChangeListener.
 * onMeasure chooses which child is visible and sizes it, and onLayout positions the children and
 * fires the pending listener with the laid-out size; that listener then loads and starts the
 * content. Both child views report through their own listeners into four callback methods, which
 * post notifications to the registered outside listeners through the view's message queue.
 */
package com.pelnoren.chunk.app.tools.hint.animation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.RenderMode;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener;
import com.mc.videokit.kit.widget.MCVideoEffectView;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Lottie 特效容器布局
 */

public class AutoWidthDefaultAnimationView extends ViewGroup {
    /**
     * Pending setup, set by both prepare methods and by playLottieAnimationAgain and called from
     * onLayout; the installed setups clear this field once they run for their entity.
     */
    private LayoutChangeListener mLayoutChangedListener;
    /**
     * Current entity. When it is null, onMeasure falls back to default measuring and onLayout
     * collapses every child to a zero frame.
     */
    private AbsLottieAnimationEntity mEntity;

    private final LottieAnimationView mLottieResourcesAnimationView;
    private final MCVideoEffectView mVideoResourcesAnimationView;
    /**
     * Transparent view with no content that gets a non-zero frame only for Lottie entities that
     * have a close area, so it just occupies that region above the animation.
     */
    private final View mCloseArea;

    public AutoWidthDefaultAnimationView(Context context) {
        this(context, null);
    }

    public AutoWidthDefaultAnimationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AutoWidthDefaultAnimationView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The Lottie child receives the same attrs and defStyle, so XML attributes given to this
        // container also reach it.
        mLottieResourcesAnimationView = new LottieAnimationView(context, attrs, defStyle);
        mLottieResourcesAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Field initializers run right after super(), so mLottieAnimatorListener and
        // mVideoAnimatorListener are already assigned at this point.
        mLottieResourcesAnimationView.addAnimatorListener(mLottieAnimatorListener);

        mVideoResourcesAnimationView = new MCVideoEffectView(context);
        mVideoResourcesAnimationView.setListener(mVideoAnimatorListener);

        mCloseArea = new View(context);
        mCloseArea.setBackgroundColor(Color.TRANSPARENT);

        // Children are added in this order, so the close area is drawn last, on top of both
        // content views.
        addView(mLottieResourcesAnimationView);
        addView(mVideoResourcesAnimationView);
        addView(mCloseArea);
    }

    /**
     * The iterator of LinkedBlockingQueue is weakly consistent, so listeners added or removed
     * while a dispatch loop runs do not cause a ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<EffectAnimationListener> mOutsideAnimatorListeners = new LinkedBlockingQueue<>();

    /**
     * 布局尺寸变化回调
     */
    private abstract static class LayoutChangeListener {
        /**
         * Receives the laid-out width and height in pixels; each installed implementation ignores
         * sizes that are not positive.
         */
        abstract void onLayoutChanged(int w, int h);
    }

    /**
     * LottieAnimation侦听
     */
    private final Animator.AnimatorListener mLottieAnimatorListener = new LottieAnimatorListenerAdapter() {
        // Set when a cancel has been reported, so that the onAnimationEnd that follows it is
        // swallowed; outside listeners then get either a cancel or an end, but not both.
        private boolean hasCancelEnd = false;

        @Override
        public void onAnimationStart(Animator animation) {
            // Reset at start so that a stale flag cannot swallow this run's end.
            hasCancelEnd = false;
            callbackAnimationStarted();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // If the Lottie view no longer reports animating, no cancel is passed on and the flag
            // stays false, so a following onAnimationEnd is reported as a finish.
            if (!mLottieResourcesAnimationView.isAnimating()) {
                return;
            }
            hasCancelEnd = true;
            callbackAnimationCanceled();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // 本方法会在 cancel 后回调
            if (hasCancelEnd) {
                // Reset so that only the single end following a cancel is dropped.
                hasCancelEnd = false;
                return;
            }
            callbackAnimationFinished();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            callbackAnimationRepeated();
        }
    };

    /**
     * VideoEffect侦听
     */
    private final MCVideoEffectView.VideoEffectListener mVideoAnimatorListener = new MCVideoEffectView.VideoEffectListener() {
        // Video events map one to one onto the shared callbacks, with no filtering of cancel and
        // end.
        @Override
        public void onEffectStarted() {
            callbackAnimationStarted();
        }

        @Override
        public void onEffectRepeated() {
            callbackAnimationRepeated();
        }

        @Override
        public void onEffectFinished() {
            callbackAnimationFinished();
        }

        @Override
        public void onEffectCanceled() {
            callbackAnimationCanceled();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height size is used: with an entity set, the width spec and the height mode are
        // ignored.
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        AbsLottieAnimationEntity entity = this.mEntity;
        // Without an entity this falls back to default View sizing, and the children are not
        // measured.
        if (entity == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Width is height scaled by the entity's aspect ratio and rounded, e.g. entity 750x1334 at
        // height 667 gives 667/1334*750 + 0.5 = 375.5, stored as 375; this assumes a positive
        // entity width and height.
        int entityWidth = entity.getWidth();
        int entityHeight = entity.getHeight();

        // 根据目标高度和资源宽高比计算目标宽度(四舍五入)
        int targetWidth = (int) ((1.0f * heightSpecSize / entityHeight) * entityWidth + 0.5f);

        // Both specs are EXACTLY, so this view measures to exactly targetWidth x height, even if
        // that is wider than the parent offers.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));

        // Child visibility is switched here in measure by entity type; for an entity that is
        // neither type, both content views are hidden and the close area is not measured.
        if (entity.isLottieEffect()) {
            mVideoResourcesAnimationView.setVisibility(View.GONE);
            mLottieResourcesAnimationView.setVisibility(View.VISIBLE);
            // 根据布局的测量大小, 测量内容布局大小
            final int childWidthMeasureSpec =
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, targetWidth);
            final int childHeightMeasureSpec =
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, heightSpecSize);
            // MeasureSpec.EXACTLY passed as the parent spec reads as mode EXACTLY with size 0, and
            // with a non-negative child size getChildMeasureSpec returns an exact spec of that
            // size, so the child becomes exactly targetWidth x height.
            mLottieResourcesAnimationView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            // 计算关闭区域
            ClickAreaConfig closeArea = entity.getCloseArea();
            // Close-area size is scaled per axis, e.g. 100x100 in a 750x1334 entity drawn at
            // 375x667 becomes 50x50.
            if (closeArea != null) {
                // 关闭区域按资源尺寸与目标尺寸的比例缩放
                int targetCloseAreaWidth = (int) ((1.0f * closeArea.width / entityWidth) * targetWidth + 0.5f);
                int targetCloseAreaHeight = (int) ((1.0f * closeArea.height / entityHeight) * heightSpecSize + 0.5f);
                final int closeAreaWidthSpec =
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, targetCloseAreaWidth);
                final int closeAreaHeightSpec =
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, targetCloseAreaHeight);
                // With no close area the view keeps its previous measured size, but onLayout then
                // gives it a zero frame.
                mCloseArea.measure(closeAreaWidthSpec, closeAreaHeightSpec);
            }
        } else if (entity.isVideoEffect()) {
            mVideoResourcesAnimationView.setVisibility(View.VISIBLE);
            mLottieResourcesAnimationView.setVisibility(View.GONE);
            // 根据布局的测量大小, 测量内容布局大小
            final int childWidthMeasureSpec =
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, targetWidth);
            final int childHeightMeasureSpec =
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, heightSpecSize);
            mVideoResourcesAnimationView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            mVideoResourcesAnimationView.setVisibility(View.GONE);
            mLottieResourcesAnimationView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // In every branch, children that are not in use get a zero frame at the origin, so stale
        // content cannot show.
        AbsLottieAnimationEntity entity = this.mEntity;
        if (entity == null) {
            mCloseArea.layout(0, 0, 0, 0);
            mLottieResourcesAnimationView.layout(0, 0, 0, 0);
            mVideoResourcesAnimationView.layout(0, 0, 0, 0);
        } else {
            if (entity.isLottieEffect()) {
                // 根据约束布局内容布局
                mLottieResourcesAnimationView.layout(0, 0, mLottieResourcesAnimationView.getMeasuredWidth(), mLottieResourcesAnimationView.getMeasuredHeight());
                // The close-area position is scaled to the final frame from the parent, while its
                // size came from the measured size; the two can differ if the parent lays out at
                // another size.
                int userSpaceWidth = right - left;
                int userSpaceHeight = bottom - top;
                // 根据约束布局内容布局
                ClickAreaConfig closeArea = entity.getCloseArea();
                if (closeArea != null) {
                    // 关闭区域位置按资源尺寸与布局尺寸的比例缩放
                    int modeCloseAreaLeft = (int) ((1.0f * closeArea.left / entity.getWidth()) * userSpaceWidth + 0.5f);
                    int modeCloseAreaTop = (int) ((1.0f * closeArea.top / entity.getHeight()) * userSpaceHeight + 0.5f);
                    mCloseArea.layout(
                            modeCloseAreaLeft,
                            modeCloseAreaTop,
                            modeCloseAreaLeft + mCloseArea.getMeasuredWidth(),
                            modeCloseAreaTop + mCloseArea.getMeasuredHeight()
                    );
                } else {
                    mCloseArea.layout(0, 0, 0, 0);
                }
                mVideoResourcesAnimationView.layout(0, 0, 0, 0);

                // Fires on every layout while a listener is pending, but each installed listener
                // runs its setup only once, on the first positive size for its own entity.
                if (mLayoutChangedListener != null) {
                    mLayoutChangedListener.onLayoutChanged(userSpaceWidth, userSpaceHeight);
                }
            } else if (entity.isVideoEffect()) {
                // The video branch reports the size only after the video child is laid out,
                // matching the Lottie branch.
                int userSpaceWidth = right - left;
                int userSpaceHeight = bottom - top;
                mCloseArea.layout(0, 0, 0, 0);
                mLottieResourcesAnimationView.layout(0, 0, 0, 0);
                // 根据约束布局内容布局
                mVideoResourcesAnimationView.layout(0, 0, mVideoResourcesAnimationView.getMeasuredWidth(), mVideoResourcesAnimationView.getMeasuredHeight());

                if (mLayoutChangedListener != null) {
                    mLayoutChangedListener.onLayoutChanged(userSpaceWidth, userSpaceHeight);
                }
            } else {
                mCloseArea.layout(0, 0, 0, 0);
                mLottieResourcesAnimationView.layout(0, 0, 0, 0);
                mVideoResourcesAnimationView.layout(0, 0, 0, 0);
            }
        }
    }

    /**
     * 播放lottie特效
     */
    public void prepareAndPlayAnimation(AbsLottieAnimationEntity entity) {
        // clear() cancels both children first, which may post cancel callbacks for the previous
        // effect before this one starts.
        clear();
        this.mEntity = entity;
        final AbsLottieAnimationEntity finalEntity = entity;
        if (entity != null) {
            // Loading and starting are deferred until onLayout reports a positive size, so content
            // starts only after the view has its scaled frame.
            this.mLayoutChangedListener = new LayoutChangeListener() {
                @Override
                void onLayoutChanged(int w, int h) {
                    if (w <= 0 || h <= 0) {
                        return;
                    }

                    // If a later prepare call replaced mEntity, this stale setup does nothing.
                    if (mEntity != finalEntity) {
                        return;
                    }

                    // Cleared before loading, so the setup runs once per prepare call even if more
                    // layout passes follow.
                    mLayoutChangedListener = null;

                    // 文件路径类处理
                    if (finalEntity.isLottieEffect()) {
                        // lottie图片所在资源文件夹名称,一定要设置, 否则无法找到图片
                        mLottieResourcesAnimationView.setImageAssetsFolder(finalEntity.isLocalAnim() ? finalEntity.getLocalAssetImagesFolder() : "fancied");
                        mLottieResourcesAnimationView.setComposition(finalEntity.getAnimationContent().composition);
                        mLottieResourcesAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                            @Override
                            public Bitmap fetchBitmap(LottieImageAsset asset) {
                                // A null asset yields no bitmap without asking the entity; other
                                // images are loaded through the entity's delegate.
                                return asset == null ? null : finalEntity.delegateBitmapLoading(asset);
                            }
                        });
                        mLottieResourcesAnimationView.playAnimation();
                    } else if (finalEntity.isVideoEffect()) {
                        File resourcesFile = finalEntity.getVideoResourcesFile();
                        // A missing or nonexistent video file is reported as finished, so outside
                        // listeners still receive an end.
                        if (resourcesFile == null || !resourcesFile.exists()) {
                            callbackAnimationFinished();
                        } else {
                            mVideoResourcesAnimationView.start(resourcesFile);
                        }
                    } else {
                        // An entity that is neither Lottie nor video is reported as finished at
                        // once.
                        callbackAnimationFinished();
                    }
                }
            };
        }

        // forceLayout marks this view to be measured again on the next pass even if the specs are
        // unchanged; requestLayout is issued only when the view already has a non-zero width or
        // height.
        this.forceLayout();
        if (getWidth() > 0 || getHeight() > 0) {
            this.requestLayout();
        }
    }

    /**
     * 准备lottie特效, 停在第一帧
     */
    public void prepareLottieAnimation(AbsLottieAnimationEntity entity) {
        // Same flow as prepareAndPlayAnimation, but only Lottie entities are loaded; other types
        // get no setup and no finished callback.
        clear();
        this.mEntity = entity;
        final AbsLottieAnimationEntity finalEntity = entity;
        if (entity != null) {
            this.mLayoutChangedListener = new LayoutChangeListener() {
                @Override
                void onLayoutChanged(int w, int h) {
                    if (w <= 0 || h <= 0) {
                        return;
                    }

                    if (mEntity != finalEntity) {
                        return;
                    }

                    mLayoutChangedListener = null;

                    // 文件路径类处理
                    if (finalEntity.isLottieEffect()) {
                        // lottie图片所在资源文件夹名称,一定要设置, 否则无法找到图片
                        mLottieResourcesAnimationView.setImageAssetsFolder(finalEntity.isLocalAnim() ? finalEntity.getLocalAssetImagesFolder() : "fancied");
                        mLottieResourcesAnimationView.setComposition(finalEntity.getAnimationContent().composition);
                        mLottieResourcesAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                            @Override
                            public Bitmap fetchBitmap(LottieImageAsset asset) {
                                return asset == null ? null : finalEntity.delegateBitmapLoading(asset);
                            }
                        });
                        // Shows the first frame without starting, so no start callback is posted.
                        mLottieResourcesAnimationView.setFrame(0);
                    }
                }
            };
        }

        this.forceLayout();
        if (getWidth() > 0 || getHeight() > 0) {
            this.requestLayout();
        }
    }

    /**
     * 再播放一次
     */
    public void playLottieAnimationAgain() {
        final AbsLottieAnimationEntity entity = mEntity;
        if (entity == null) {
            return;
        }

        // If the view is already laid out, the loaded composition is replayed directly. Otherwise
        // a setup is queued that loads the composition and plays it once the view is laid out.
        if (ViewCompat.isLaidOut(this)) {
            if (entity.isLottieEffect()) {
                // Replays the composition that is already set; video entities are not replayed on
                // this path.
                mLottieResourcesAnimationView.playAnimation();
            }
        } else {
            final AbsLottieAnimationEntity finalEntity = entity;
            // Replaces any pending setup; unlike the prepare methods this requests no layout, so
            // it runs only when a layout pass happens for other reasons.
            this.mLayoutChangedListener = new LayoutChangeListener() {
                @Override
                void onLayoutChanged(int w, int h) {
                    if (w <= 0 || h <= 0) {
                        return;
                    }

                    if (finalEntity != mEntity) {
                        return;
                    }

                    mLayoutChangedListener = null;

                    // 文件路径类处理
                    if (finalEntity.isLottieEffect()) {
                        // lottie图片所在资源文件夹名称,一定要设置, 否则无法找到图片
                        mLottieResourcesAnimationView.setImageAssetsFolder(finalEntity.isLocalAnim() ? finalEntity.getLocalAssetImagesFolder() : "fancied");
                        mLottieResourcesAnimationView.setComposition(finalEntity.getAnimationContent().composition);
                        mLottieResourcesAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                            @Override
                            public Bitmap fetchBitmap(LottieImageAsset asset) {
                                return asset == null ? null : finalEntity.delegateBitmapLoading(asset);
                            }
                        });
                        mLottieResourcesAnimationView.playAnimation();
                    }
                }
            };
        }
    }

    /**
     * Applies to both children; for Lottie, 0 means one play with no repeats.
     */
    public void setLoop(boolean loop) {
        if (loop) {
            mLottieResourcesAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            mVideoResourcesAnimationView.setLoopCount(LottieDrawable.INFINITE);
        } else {
            mLottieResourcesAnimationView.setRepeatCount(0);
            mVideoResourcesAnimationView.setLoopCount(0);
        }
    }

    /**
     * Cancels both children whichever is active; the Lottie cancel goes through
     * mLottieAnimatorListener, which posts a cancel only while it is still animating.
     */
    public void cancelAnimation() {
        mLottieResourcesAnimationView.cancelAnimation();
        mVideoResourcesAnimationView.cancel();
    }

    /**
     * @param outsideAnimatorListener 回调
     */
    public void addAnimatorListener(EffectAnimationListener outsideAnimatorListener) {
        if (outsideAnimatorListener != null) {
            // The queue is unbounded, so offer succeeds; a listener added twice gets every
            // callback twice, and each remove takes out one occurrence.
            mOutsideAnimatorListeners.offer(outsideAnimatorListener);
        }
    }

    public void removeAnimatorListener(EffectAnimationListener outsideAnimatorListener) {
        if (outsideAnimatorListener != null) {
            mOutsideAnimatorListeners.remove(outsideAnimatorListener);
        }
    }

    public boolean isAnimating() {
        return mLottieResourcesAnimationView.isAnimating() || mVideoResourcesAnimationView.isRunning();
    }

    /**
     * Pauses only the Lottie child; a running video effect keeps playing.
     */
    public void pauseAnimation() {
        mLottieResourcesAnimationView.pauseAnimation();
    }

    /**
     * 清理当前涉及的动画资源
     */
    public void clear() {
        // Cancels before clearing the composition. A pending layout setup is not removed, but it
        // skips itself because mEntity no longer matches its entity.
        cancelAnimation();
        if (mLottieResourcesAnimationView.getDrawable() instanceof LottieDrawable) ((LottieDrawable) mLottieResourcesAnimationView.getDrawable()).clearComposition();
        mEntity = null;
    }

    /**
     * Affects only the Lottie child's render mode.
     */
    public void forceUseHardwareMode() {
        mLottieResourcesAnimationView.setRenderMode(RenderMode.HARDWARE);
    }

    /**
     * Posting delays listener calls until after the child's callback returns; listeners then run
     * in registration order. The other three dispatchers follow the same loop with a different
     * listener method.
     */
    private void callbackAnimationStarted() {
        post(new Runnable() {
            @Override
            public void run() {
                Iterator<EffectAnimationListener> iterator = mOutsideAnimatorListeners.iterator();
                while (iterator.hasNext()) {
                    EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    listener.onAnimationStart();
                }
            }
        });
    }

    /**
     * Also reached directly from the setup when there is no playable video or the type is unknown.
     */
    private void callbackAnimationFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                Iterator<EffectAnimationListener> iterator = mOutsideAnimatorListeners.iterator();
                while (iterator.hasNext()) {
                    EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    listener.onAnimationEnd();
                }
            }
        });
    }

    /**
     * For Lottie this runs only when the cancel arrives while the view is still animating.
     */
    private void callbackAnimationCanceled() {
        post(new Runnable() {
            @Override
            public void run() {
                Iterator<EffectAnimationListener> iterator = mOutsideAnimatorListeners.iterator();
                while (iterator.hasNext()) {
                    EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    listener.onAnimationCancel();
                }
            }
        });
    }

    /**
     * Posted once per repeat of either child; for Lottie this happens only when the repeat count
     * is not 0.
     */
    private void callbackAnimationRepeated() {
        post(new Runnable() {
            @Override
            public void run() {
                Iterator<EffectAnimationListener> iterator = mOutsideAnimatorListeners.iterator();
                while (iterator.hasNext()) {
                    EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    listener.onAnimationRepeat();
                }
            }
        });
    }

}
