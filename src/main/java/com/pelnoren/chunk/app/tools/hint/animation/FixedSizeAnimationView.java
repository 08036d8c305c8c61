/*
 * Hosts at most one child animation view at a time, either a Lottie view or a video effect view,
 * sized to fill this container and placed at its top-left corner. A play request first clears the
 * old child and state, then builds the matching child. It then runs the play task at once, or
 * parks it in mDelayAnimation until the next onLayout when this view or the child has no size yet.
 * Events from both kinds of child go to four callback methods, which post to the main thread and
 * notify each registered EffectAnimationListener. The loop and pause flags live here, so children
 * built later and deferred tasks run later read the current setting.
 */
package com.pelnoren.chunk.app.tools.hint.animation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener;
import com.mc.videokit.kit.widget.MCVideoEffectView;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 可渲染更动画【lottie素材  /  mp4素材】的自定义View; 尺寸由父容器决定, 仅仅用来渲染等比例缩放后的动画内容
 */
public final class FixedSizeAnimationView extends ViewGroup {

    /**
     * Outside listeners are notified in insertion order. The posted callback tasks iterate this
     * queue on the main thread while addAnimationListener may add to it, and the queue's weakly
     * consistent iterator tolerates that concurrent change.
     */
    private final LinkedBlockingQueue<EffectAnimationListener> mOutsideAnimatorListeners =
            new LinkedBlockingQueue<EffectAnimationListener>();

    public FixedSizeAnimationView(Context context) {
        this(context, null);
    }

    public FixedSizeAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FixedSizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Runnable mDelayAnimation; // 延迟渲染动画任务(由于所有者View未出现尺寸之前延迟执行动画播放)
    /**
     * Set to now + 500 when a task is deferred, and reset to -1 by each new request; a deferred
     * task compares the wall clock against it when it finally runs.
     */
    private long mDelayAnimationFinishTime; // 延迟渲染动画任务的超时时机
    /**
     * Read when a Lottie task runs, to choose between showing a still frame and playing; pause and
     * resume keep it in step with the children.
     */
    private boolean isPaused; // 是否处于暂停状态
    private boolean isLoop; // 是否循环播放
    /**
     * Identity of the latest request. Each play task captures its own entity and does nothing if
     * this field has since changed or been nulled by clear.
     */
    private AbsLottieAnimationEntity mEntity; // 当前正在渲染Lottie动画对象实体

    /**
     * 延迟渲染, 避免在View尺寸没有成功出现之前, 就发起的视图渲染操作; 只是为了避免过度渲染带来不必要的性能开销
     */
    public final void prepareAndPlayAnimation(AbsLottieAnimationEntity entity) {
        // Delegates with keepPauseState false, so any earlier pause is dropped before the new
        // animation is set up.
        prepareAndPlayAnimation(entity, false);
    }

    /**
     * 延迟渲染, 避免在View尺寸没有成功出现之前, 就发起的视图渲染操作; 只是为了避免过度渲染带来不必要的性能开销
     */
    public final void prepareAndPlayAnimation(final AbsLottieAnimationEntity entity, final boolean keepPauseState) { // 播放动画
        // Releasing both children and nulling mEntity first means a task from an earlier request
        // that is still pending sees a different entity and returns without playing.
        clear(); // 清理所有资源
        if (!keepPauseState) { // 不保持暂停状态
            isPaused = false;
        }
        mEntity = entity;
        // Reset so that a deadline left by an earlier deferred request does not apply to this one.
        mDelayAnimationFinishTime = -1;

        boolean mReqRequestLayout = false;
        Runnable mTaskRunnable = null;
        if (entity.isLottieEffect()) { // Lottie类型动画效果
            final LottieAnimationView lottieAnimationView = buildLottieAnimationViewAndReleaseVideoEffectView();
            // A reused child keeps its earlier size, while a fresh one is 0x0 and forces the
            // deferred path until layout sizes it.
            if (lottieAnimationView.getWidth() > 0 && lottieAnimationView.getHeight() > 0) {
                mReqRequestLayout = false;
            } else {
                mReqRequestLayout = true;
            }
            mTaskRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mEntity != entity) {
                        return; // 所渲染的动画实体已发生了变化
                    }
                    long mCurrent = System.currentTimeMillis();
                    // With looping off, the task plays only if it runs before the stored deadline;
                    // otherwise it reports the animation finished instead of starting it. Example:
                    // deferred at t=1000 with a deadline of 1500, an onLayout at t=1200 plays,
                    // while one at t=1700 only fires onAnimationEnd to listeners.
                    if (isLoop || mCurrent < mDelayAnimationFinishTime) { // 循环播放 或 动画未超时
                        // -------------------------------------------------------------------------

                        // 1.设置动画图片资源文件夹位置(实际为外部文件夹 或 assets中专属文件夹)
                        lottieAnimationView.setImageAssetsFolder(
                                entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                        // 2.设置动画合成体
                        lottieAnimationView.setComposition(entity.getAnimationContent().composition);
                        // 3.设置动图代理(进行图片资源从文件路径到Bitmap实体的转换操作)
                        lottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                            @Override
                            public Bitmap fetchBitmap(LottieImageAsset asset) {
                                // Bitmap loading for each image asset is handed to the entity
                                // captured by this request.
                                return entity.delegateBitmapLoading(asset);
                            }
                        });
                        // 4.外部控制动画状态(激活 | 暂停)
                        if (isPaused) {
                            // 处于暂停状态: 仅显示第1帧
                            lottieAnimationView.setFrame(1);
                        } else {
                            // 非暂停状态: 播放动画
                            lottieAnimationView.playAnimation();
                        }
                        // -------------------------------------------------------------------------
                    } else {
                        callbackAnimationFinished(); // 动画结束(强制更新)
                    }
                }
            };
        }
        else if (entity.isVideoEffect()) { // MP4类型动画效果
            final File videoResourcesFile = entity.getVideoResourcesFile();
            // When the file is null or missing, no child is built and no task is set, so nothing
            // plays and no listener is called; clear has already released the old children.
            if (videoResourcesFile != null && videoResourcesFile.exists()) {
                final MCVideoEffectView videoEffectView = buildVideoEffectViewAndReleaseLottieAnimationView();
                if (videoEffectView.getWidth() > 0 && videoEffectView.getHeight() > 0) {
                    mReqRequestLayout = false;
                } else {
                    mReqRequestLayout = true;
                }
                mTaskRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mEntity != entity) {
                            return; // 所渲染的动画实体已发生了变化
                        }
                        long mCurrent = System.currentTimeMillis();
                        if (isLoop || mCurrent < mDelayAnimationFinishTime) { // 循环播放 或 动画未超时
                            // -------------------------------------------------------------------------
                            videoEffectView.start(videoResourcesFile, keepPauseState);
                            // -------------------------------------------------------------------------
                        } else {
                            callbackAnimationFinished(); // 动画结束(强制更新)
                        }
                    }
                };
            }
        }
        else {
            // Neither type: nothing is scheduled, and the releases find both fields already nulled
            // by clear.
            mReqRequestLayout = false;
            releaseLottieAnimationView();
            releaseVideoEffectView();
        }

        // -----------------------------------------------------------------------------
        // 由于并不确切View出现的时机，因此采用延迟延迟渲染动画【防止由于过度渲染造成的性能开销】
        if (mTaskRunnable != null) {
            // Deferral happens when either the child or this container has no size yet;
            // requestLayout leads to the next onLayout, which runs the parked task.
            if (mReqRequestLayout || getWidth() <= 0 || getHeight() <= 0) {
                mDelayAnimation = mTaskRunnable;
                // Gives the layout pass 500 ms; a non-looping task that runs later than this
                // reports finished without playing.
                mDelayAnimationFinishTime = System.currentTimeMillis() + 500; // 至多等待0.5秒
                requestLayout();
            } else {
                mTaskRunnable.run();
            }
        }
        // -----------------------------------------------------------------------------
    }

    /**
     * 针对Lottie类型动画效果
     */
    private LottieAnimationView buildLottieAnimationViewAndReleaseVideoEffectView() {
        // Only one child kind exists at a time, so the video child is dropped before the Lottie
        // child is reused or made.
        releaseVideoEffectView(); // 内部已检查空引用

        // An existing Lottie child is reused as is; its listener and repeat count were set when it
        // was created, and setLoop keeps the repeat count current.
        LottieAnimationView lottieAnimationView = mLottieResourcesAnimationView;
        if (lottieAnimationView == null) {
            lottieAnimationView = new LottieAnimationView(getContext());
            lottieAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lottieAnimationView.setId(View.NO_ID);
            // ---------------------------------------------------------
            lottieAnimationView.addAnimatorListener(mLottieAnimatorListener);
            // ---------------------------------------------------------
            if (isLoop) {
                // INFINITE makes the Lottie animator repeat without end, while 0 plays once; later
                // changes go through setLoop.
                lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                lottieAnimationView.setRepeatCount(0);
            }
            // ---------------------------------------------------------
            mLottieResourcesAnimationView = lottieAnimationView;
            // The new child is measured to this view's full size in onMeasure.
            addView(lottieAnimationView); // 动画显示容器
        }
        return lottieAnimationView;
    }

    /**
     * 针对MP4类型动画效果
     */
    private MCVideoEffectView buildVideoEffectViewAndReleaseLottieAnimationView() {
        // Mirror of the Lottie builder: drop the Lottie child first, then reuse or build the video
        // child.
        releaseLottieAnimationView(); // 内部已检查空引用

        MCVideoEffectView videoEffectView = mVideoResourcesAnimationView;
        if (videoEffectView == null) {
            videoEffectView = new MCVideoEffectView(getContext());
            videoEffectView.setListener(mVideoEffectListener);
            // ---------------------------------------------------------
            if (isLoop) {
                // -1 is passed for looping and 0 for a single play, the same values setLoop uses.
                videoEffectView.setLoopCount(-1);
            } else {
                videoEffectView.setLoopCount(0);
            }
            // ---------------------------------------------------------
            addView(videoEffectView); // 动画显示容器
            mVideoResourcesAnimationView = videoEffectView;
        }
        return videoEffectView;
    }

    private LottieAnimationView mLottieResourcesAnimationView; // 基于Lottie动画图片资源的渲染View
    private MCVideoEffectView mVideoResourcesAnimationView; // 基于视频资源的动画效果View


    /**
     * 释放动画效果
     */
    private void releaseVideoEffectView() {
        // The field is nulled before the child is stopped and removed, so later resume, pause,
        // measure and layout calls skip it.
        MCVideoEffectView videoEffectView = mVideoResourcesAnimationView;
        mVideoResourcesAnimationView = null;

        if (videoEffectView != null) {
            // The listener is detached before stop so outside listeners hear nothing from a view
            // that is being discarded.
            videoEffectView.setListener(null);
            videoEffectView.stop();
            removeView(videoEffectView);
        }
    }

    /**
     * 释放动画效果
     */
    private void releaseLottieAnimationView() {
        LottieAnimationView lottieAnimationView = mLottieResourcesAnimationView;
        mLottieResourcesAnimationView = null;

        if (lottieAnimationView != null) {
            // Removing the listener before cancelAnimation means the cancel caused by the release
            // is not forwarded to outside listeners.
            lottieAnimationView.removeAnimatorListener(mLottieAnimatorListener);
            lottieAnimationView.cancelAnimation();
            if (lottieAnimationView.getDrawable() instanceof LottieDrawable) ((LottieDrawable) lottieAnimationView.getDrawable()).clearComposition();  // 回收掉动画合成内容对象
            removeView(lottieAnimationView);
        }
    }

    /**
     * 监听Lottie动画状态的变化并转发给外部监听器; 取消后紧随的结束回调不再转发
     */
    private final Animator.AnimatorListener mLottieAnimatorListener = new LottieAnimatorListenerAdapter() {

        // Set by a cancel so that the end callback the animator sends right after it is swallowed;
        // a new start resets it.
        private boolean hasCancelEnd = false;

        @Override
        public void onAnimationStart(Animator animation) {
            hasCancelEnd = false;
            callbackAnimationStarted();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hasCancelEnd = true;
            callbackAnimationCanceled();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Example: a cancel fires onAnimationCancel and then onAnimationEnd; outside listeners
            // get only the cancel, and the flag is cleared for the next run.
            if (hasCancelEnd) {
                hasCancelEnd = false;
            } else {
                callbackAnimationFinished();
            }

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            callbackAnimationRepeated();
        }

    };

    /**
     * 监听视频动画状态的变化并转发给外部监听器
     */
    private final MCVideoEffectView.VideoEffectListener mVideoEffectListener = new MCVideoEffectView.VideoEffectListener() {

        // Video events map one to one onto the same callbacks the Lottie listener uses, with no
        // filtering of an end that follows a cancel.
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

    /**
     * Resumes whichever child exists and clears the flag, so a play task run later starts playing
     * rather than showing a still frame.
     */
    public final void resume() {
        if (mLottieResourcesAnimationView != null) {
            mLottieResourcesAnimationView.resumeAnimation();
        }
        if (mVideoResourcesAnimationView != null) {
            mVideoResourcesAnimationView.resume();
        }
        isPaused = false;
    }

    /**
     * Pauses the existing children and sets the flag, which a pending or later Lottie task reads
     * to show frame 1 instead of playing.
     */
    public final void pause() {
        if (mLottieResourcesAnimationView != null) {
            mLottieResourcesAnimationView.pauseAnimation();
        }
        if (mVideoResourcesAnimationView != null) {
            mVideoResourcesAnimationView.pause();
        }
        isPaused = true;
    }

    /**
     * Acts only on a change, applying the new count to any existing child; children built later
     * read isLoop on creation. It also decides whether a deferred task may still play after its
     * deadline.
     */
    public final void setLoop(boolean loop) {
        if (isLoop != loop) {
            isLoop = loop;
            LottieAnimationView lottieView = mLottieResourcesAnimationView;
            MCVideoEffectView videoView = mVideoResourcesAnimationView;
            if (loop) {
                if (lottieView != null) {
                    lottieView.setRepeatCount(LottieDrawable.INFINITE);
                }
                if (videoView != null) {
                    videoView.setLoopCount(-1);
                }
            } else {
                if (lottieView != null) {
                    lottieView.setRepeatCount(0);
                }
                if (videoView != null) {
                    videoView.setLoopCount(0);
                }
            }
        }
    }

    public final void addAnimationListener(EffectAnimationListener listener) {
        // offer does not block here because the queue has no set capacity; a listener added twice
        // is notified twice.
        mOutsideAnimatorListeners.offer(listener);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are taken and the modes are ignored, so both children always get exactly
        // the size passed in. Example: 1080 AT_MOST by 600 EXACTLY gives both children 1080x600
        // EXACTLY.
        int mFixedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mFixedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With a non-negative child dimension, getChildMeasureSpec returns an EXACTLY spec of that
        // dimension whatever parent spec is passed.
        int mWidthSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mFixedWidth);
        LottieAnimationView lottieAnimationView = mLottieResourcesAnimationView;
        if (lottieAnimationView != null) {
            lottieAnimationView.measure(mWidthSpec,
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mFixedHeight)
            );
        }
        MCVideoEffectView videoEffectView = mVideoResourcesAnimationView;
        if (videoEffectView != null) {
            videoEffectView.measure(mWidthSpec,
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mFixedHeight)
            );
        }

        // This view's own size comes from the default View measurement of the same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed at the origin with their measured size, so each one covers the whole
        // container.
        LottieAnimationView lottieAnimationView = mLottieResourcesAnimationView;
        if (lottieAnimationView != null) {
            lottieAnimationView.layout(
                    0, 0,
                    lottieAnimationView.getMeasuredWidth(),
                    lottieAnimationView.getMeasuredHeight()
            );
        }
        MCVideoEffectView videoEffectView = mVideoResourcesAnimationView;
        if (videoEffectView != null) {
            videoEffectView.layout(
                    0, 0,
                    videoEffectView.getMeasuredWidth(),
                    videoEffectView.getMeasuredHeight()
            );
        }
        // ---------------------------------------------------------
        Runnable mTaskRunnable = mDelayAnimation;
        // Cleared before running so the task runs only once, and a requestLayout made during it
        // cannot run it again.
        mDelayAnimation = null;
        if (mTaskRunnable != null) {
            mTaskRunnable.run(); // 执行被延迟的动画渲染任务
        }
    }

    /**
     * Drops every outside listener; the children and any deferred task are left untouched.
     */
    public final void removeAllListeners() {
        mOutsideAnimatorListeners.clear();
    }

    /**
     * Releases both children, drops any deferred task, and forgets the current entity and tag;
     * outside listeners and the loop and pause flags are kept.
     */
    public final void clear() {
        releaseVideoEffectView();
        releaseLottieAnimationView();
        mDelayAnimation = null;
        mEntity = null;
        // After a clear, only isAnimationTag(-1) returns true.
        mAnimationTag = -1;
    }

    private void callbackAnimationStarted() {
        // Posting runs the listeners on the main thread on a later pass, so an event raised inside
        // a play request or a layout never re-enters its caller, and the set of listeners is read
        // when the task runs.
        post(new Runnable() {
            @Override
            public void run() {
                Iterator<EffectAnimationListener> mIterator = mOutsideAnimatorListeners.iterator();
                while (mIterator.hasNext()) {
                    EffectAnimationListener mMember = mIterator.next();
                    if (mMember == null) {
                        mIterator.remove();
                    } else {
                        mMember.onAnimationStart();
                    }
                }
            }
        });
    }

    private void callbackAnimationFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                Iterator<EffectAnimationListener> mIterator = mOutsideAnimatorListeners.iterator();
                while (mIterator.hasNext()) {
                    EffectAnimationListener mMember = mIterator.next();
                    if (mMember == null) {
                        mIterator.remove();
                    } else {
                        mMember.onAnimationEnd();
                    }
                }
            }
        });
    }

    private void callbackAnimationCanceled() {
        post(new Runnable() {
            @Override
            public void run() {
                Iterator<EffectAnimationListener> mIterator = mOutsideAnimatorListeners.iterator();
                while (mIterator.hasNext()) {
                    EffectAnimationListener mMember = mIterator.next();
                    if (mMember == null) {
                        mIterator.remove();
                    } else {
                        mMember.onAnimationCancel();
                    }
                }
            }
        });
    }

    private void callbackAnimationRepeated() {
        post(new Runnable() {
            @Override
            public void run() {
                Iterator<EffectAnimationListener> mIterator = mOutsideAnimatorListeners.iterator();
                while (mIterator.hasNext()) {
                    EffectAnimationListener mMember = mIterator.next();
                    if (mMember == null) {
                        mIterator.remove();
                    } else {
                        mMember.onAnimationRepeat();
                    }
                }
            }
        });
    }

    /**
     * Token set by callers and compared by isAnimationTag; clear resets it to -1.
     */
    private long mAnimationTag;

    public final boolean isAnimationTag(long token) {
        return mAnimationTag == token;
    }

    public final void setAnimationTag(long tag) {
        mAnimationTag = tag;
    }
}
