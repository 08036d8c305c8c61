/*
 * Shows a column of circular avatars that slide in from the right one at a time, push earlier
 * avatars upward and then fade out. appendTask queues image URLs, and a Handler-posted runnable
 * takes one every 600 ms and passes it to append. append reuses a holder from the recycle pool,
 * places it on a row and starts its animation set. Holders currently on screen sit in
 * mDisplayingHolders, and every shift moves all of them by the same step. A holder whose fade
 * reaches zero, or whose animation ends, is detached and returned to the pool.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 模拟合唱申请实时弹出动画的自定义view
 */
public class DuetApplyTrackView extends FrameLayout {

    private final LayoutInflater mInflater;

    /**
     * 正在显示的滚动项
     */
    private final LinkedBlockingQueue<TrackHolder> mDisplayingHolders;

    /**
     * ViewHolder 回收池
     */
    private final LinkedBlockingQueue<TrackHolder> mRecyclePool;

    /**
     * 待显示的任务
     */
    private final LinkedBlockingQueue<String> mTaskPool;

    /**
     * 出现时间间隔
     */
    private static final long interval = 600;

    private final DisplayImageOptions mAvatarOptions;

    /**
     * Height of one row, 39 dp in pixels; every placement and upward shift is a multiple of it.
     */
    private final float eachTranslationY;

    /**
     * With trackCount 7 the fade band runs from 6 to 7 rows of offset: a holder stays opaque until
     * its absolute translation passes 6 rows and is transparent at 7. baseCount is the row every
     * new holder is placed on once the column has filled.
     */
    protected final int trackCount;
    private final int baseCount;
    private final float mTranslationYAlphaRangeMax;
    private final float mTranslationYAlphaRangeMin;
    private final Interpolator mAnimationInterpolator;

    /**
     * Null while detached; appendTask then only queues, and onAttachedToWindow creates a new
     * Handler.
     */
    private Handler mHandler;

    /**
     * isStart is true while the runnable is scheduled or running, which stops a second copy being
     * posted. isBaseCount turns true once a holder lands on row baseCount and stays true until the
     * container empties.
     */
    private boolean isStart = false;
    private boolean isBaseCount = false;

    /**
     * Takes one URL per run and reschedules itself 600 ms later. When the queue is empty it stops
     * and clears isStart, so the next appendTask restarts it.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String task = mTaskPool.poll();
            if (task != null) {
                append(task);
                if (mHandler != null) {
                    mHandler.postDelayed(this, interval);
                }
            } else {
                isStart = false;
            }
        }
    };

    public DuetApplyTrackView(Context context) {
        this(context, null);
    }

    public DuetApplyTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuetApplyTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        mDisplayingHolders = new LinkedBlockingQueue<>();
        mRecyclePool = new LinkedBlockingQueue<>();
        mTaskPool = new LinkedBlockingQueue<>();
        mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .build();
        eachTranslationY = DipPxConversion.dip2px(context, 39.0f);
        trackCount = 7;
        baseCount = 3;
        mTranslationYAlphaRangeMax = trackCount * eachTranslationY;
        mTranslationYAlphaRangeMin = (trackCount / 1 - 1) * eachTranslationY;
        mAnimationInterpolator = new LinearInterpolator();
        mHandler = new Handler();
    }

    /**
     * Size from the last layout; while either value is zero, append uses the unanimated path.
     */
    private final int[] mWH = new int[2];

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached before super.onLayout lays out the children.
        mWH[0] = right - left;
        mWH[1] = bottom - top;

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes every pending post, including the runnable, so no append runs while the view is
        // detached.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // While this is null appendTask only queues tasks; onAttachedToWindow starts them again.
        mHandler = null;
        isStart = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Resumes delivery of URLs that were queued while the view was detached.
        if (!isStart && !mTaskPool.isEmpty()) {
            isStart = true;
            mHandler.postDelayed(runnable, 0);
        }
    }

    /**
     * Always queues the URL; starts the runnable at once if the view is attached and the runnable
     * is not already running.
     */
    public void appendTask(String headUrl) {
        mTaskPool.offer(headUrl);
        if (mHandler != null && !isStart) {
            isStart = true;
            mHandler.postDelayed(runnable, 0);
        }
    }

    /**
     * Stops delivery, drops queued URLs and removes every avatar without animation. Pooled holders
     * are discarded too, so later appends inflate new ones.
     */
    public void stopAll() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        mTaskPool.clear();
        mRecyclePool.clear();
        mDisplayingHolders.clear();
        removeAllViews();
        isStart = false;
    }

    private void append(final String headUrl) {
        // The runnable has already polled this URL; this removes one further equal URL if another
        // is waiting, so two equal queued URLs produce one avatar.
        mTaskPool.remove(headUrl);
        final TrackHolder holder = getHolder();
        holder.update(headUrl);

        if (mWH[0] > 0 && mWH[1] > 0) {
            // Row choice: with no children the row is 0; otherwise it is one below the last
            // child's row, read from its translation. Example: a last child at 2 rows gives row 3,
            // which reaches baseCount and sets isBaseCount; later rows are capped at baseCount.
            int currentInsertWhichTrack = getChildCount();
            if (currentInsertWhichTrack > 0 && !isBaseCount) {
                currentInsertWhichTrack = (int) (getChildAt(currentInsertWhichTrack - 1)
                        .getTranslationY() / eachTranslationY) + 1;
            }
            if (!isBaseCount) {
                isBaseCount = currentInsertWhichTrack >= baseCount;
            }

            if (currentInsertWhichTrack > baseCount) {
                currentInsertWhichTrack = baseCount;
            }
            // The animation receives the negation of isBaseCount. True means the column is still
            // filling and no other holder moves; once the column is full, each insert shifts every
            // shown holder up one row.
            final Animator animator = buildInsertAnimation(holder, !isBaseCount);
            if (animator != null) {
                if (!isBaseCount) {
                    // Starts on the chosen row while the column fills; after that, always on row
                    // baseCount.
                    holder.offsetTranslationY(eachTranslationY * currentInsertWhichTrack);
                } else {
                    holder.offsetTranslationY(eachTranslationY * baseCount);
                }
                // The animation starts only after the inflated view is first laid out with a
                // width. offsetTranslationY(0) re-applies the stored row and recomputes alpha
                // without moving anything, and the listener removes itself, so this runs once.
                holder.root.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (holder.root.getWidth() > 0) {
                                    holder.root.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);

                                    holder.offsetTranslationY(0.0f);
                                    animator.start();
                                }
                            }
                        });
                addView(holder.root);
            } else {
                recycleHolder(holder);
            }
        } else {
            // Unanimated path before layout: every shown holder moves up one row at once,
            // faded-out holders are recycled, and the new holder is added at translation 0 and
            // registered straight away.
            Iterator<TrackHolder> iterator = mDisplayingHolders.iterator();
            while (iterator.hasNext()) {
                TrackHolder displayingHolder = iterator.next();
                if (displayingHolder == null) {
                    iterator.remove();
                    continue;
                }

                boolean outVisibleRange = displayingHolder.offsetTranslationY(-eachTranslationY);
                if (outVisibleRange) {
                    iterator.remove();
                    recycleHolder(displayingHolder);
                }
            }
            addView(holder.root);
            mDisplayingHolders.offer(holder);
        }
    }

    /**
     * Builds a set of two parts that run together: a 320 ms slide from 600 px right, and a 400 ms
     * fade starting 2120 ms (320 + 200 + 1600) in. The set therefore ends at 2520 ms and then
     * recycles the holder.
     */
    private Animator buildInsertAnimation(final TrackHolder holder, final boolean isBaseCount) {
        if (holder == null) {
            return null;
        }

        final AnimatorSet set = new AnimatorSet();

        AnimatorSet seqSet = new AnimatorSet();
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(holder.root, "translationX", 600.0f, 0.0f);
        translateAnimator.setDuration(320);
        translateAnimator.setInterpolator(mAnimationInterpolator);
        // The holder joins the shown queue when the slide begins, so the shifts below also move
        // the new holder itself.
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mDisplayingHolders.offer(holder);
                animation.removeListener(this);
            }
        });
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Tracks how far this slide has shifted the column so far, so each update moves
            // holders only by the new delta. With a 39 px row, fractions 0.4 then 0.7 shift
            // holders up 15.6 then 11.7, totalling exactly one row at fraction 1.
            float translatedY = 0.0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                float translationY = eachTranslationY * animatedFraction;
                float mOffsetY = translationY - translatedY;
                // While the column is filling, neither the offset nor the running total changes,
                // so no holder moves.
                if (isBaseCount) {
                    mOffsetY = 0.0f;
                    translationY = 0.0f;
                }

                Iterator<TrackHolder> iterator = mDisplayingHolders.iterator();
                while (iterator.hasNext()) {
                    TrackHolder nextHolder = iterator.next();
                    if (nextHolder == null) {
                        iterator.remove();
                        continue;
                    }

                    boolean outOfVisibleRange = nextHolder.offsetTranslationY(-(mOffsetY));
                    if (outOfVisibleRange) {
                        iterator.remove();
                        recycleHolder(nextHolder);
                    }
                }

                translatedY = translationY;

                // Detaches after the final frame so no later call can shift the column again.
                if (animatedFraction == 1.0f) {
                    animation.removeUpdateListener(this);
                }
            }
        });
        seqSet.playSequentially(translateAnimator);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                // Takes the minimum with the current alpha, so a holder already fading through
                // offsetTranslationY never becomes more opaque; alpha reaches 0 at the end.
                float alpha = holder.root.getAlpha();
                alpha = Math.min(alpha, 1.0f - animatedFraction);
                holder.root.setAlpha(alpha);
                if (animatedFraction >= 1) {
                    animation.removeUpdateListener(this);
                }
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.removeAllListeners();
            }
        });
        alphaAnimator.setDuration(400);
        alphaAnimator.setInterpolator(mAnimationInterpolator);
        alphaAnimator.setStartDelay(320 + 200 + 1600);

        set.playTogether(seqSet, alphaAnimator);
        // When the whole set ends, the holder leaves the shown queue and is recycled; the listener
        // list is cleared first.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                mDisplayingHolders.remove(holder);
                holder.mDuringAnimator = null;
                recycleHolder(holder);
            }
        });
        // Stored so recycleHolder can cancel an animation that is still running when the holder is
        // recycled early.
        holder.mDuringAnimator = set;
        return set;
    }

    /**
     * Detaches the view and strips the animation's listeners before cancelling it, so the set's
     * end listener does not recycle the holder a second time. It then resets translation and alpha
     * and pools the holder. When no children remain, the next insert starts again from row 0.
     */
    private void recycleHolder(TrackHolder holder) {
        if (holder != null) {
            ViewParent parent = holder.root.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(holder.root);
            }

            AnimatorSet duringAnimator = holder.mDuringAnimator;
            holder.mDuringAnimator = null;
            if (duringAnimator != null) {
                duringAnimator.removeAllListeners();
                duringAnimator.cancel();
            }

            holder.resetTranslationY();

            mRecyclePool.offer(holder);
            if (getChildCount() <= 0) {
                isBaseCount = false;
            }
        }
    }

    /**
     * Reuses a pooled holder if one exists; otherwise inflates a new one against this container
     * without attaching it.
     */
    private TrackHolder getHolder() {
        TrackHolder holder = mRecyclePool.poll();
        if (holder == null) {
            holder = new TrackHolder(mInflater, this, mAvatarOptions, mTranslationYAlphaRangeMin,
                    mTranslationYAlphaRangeMax);
        }
        return holder;
    }

    /**
     * One avatar row: the inflated view plus a translation it tracks itself, since offsets
     * accumulate in mTranslationY rather than being read back from the view.
     */
    private static class TrackHolder {
        private final View root;
        private final CircleImageView mCivDuetApplyAvatar;

        private final DisplayImageOptions mAvatarOptions;

        private final float mTranslationYAlphaRangeMin;
        private final float mTranslationYAlphaRangeMax;

        private float mTranslationY;

        private AnimatorSet mDuringAnimator;

        private TrackHolder(LayoutInflater inflater, ViewGroup root,
                            DisplayImageOptions options, float alphaMin, float alphaMax) {
            this.root = inflater.inflate(R.layout.duet_apply_holder_view, root, false);
            mCivDuetApplyAvatar = (CircleImageView) this.root.findViewById(R.id.mCivDuetApplyAvatar);
            mAvatarOptions = options;

            mTranslationYAlphaRangeMin = alphaMin;
            mTranslationYAlphaRangeMax = alphaMax;
        }

        private void resetTranslationY() {
            mTranslationY = 0.0f;
            root.setTranslationY(mTranslationY);
            root.setAlpha(1.0f);
        }

        /**
         * Adds to the stored translation, applies it and recomputes alpha from its absolute value,
         * returning true once alpha is zero so callers recycle the holder. With 39 px rows the
         * range is 234 to 273, so at 253.5 alpha is 1 - 19.5 / 39 = 0.5. Alpha can only stay or
         * fall, since both non-zero branches take the minimum with the current value.
         */
        private boolean offsetTranslationY(float translationY) {
            mTranslationY += translationY;

            root.setTranslationY(mTranslationY);

            float alpha;
            float abs = Math.abs(mTranslationY);
            if (abs >= mTranslationYAlphaRangeMax) {
                alpha = 0.0f;
            } else if (abs > mTranslationYAlphaRangeMin) {
                alpha = 1.0f - ((abs - mTranslationYAlphaRangeMin) / (mTranslationYAlphaRangeMax - mTranslationYAlphaRangeMin));
                alpha = Math.min(alpha, root.getAlpha());
            } else {
                alpha = 1.0f;
                alpha = Math.min(alpha, root.getAlpha());
            }
            root.setAlpha(alpha);
            return alpha <= 0;
        }

        /**
         * Loads the URL into the circular avatar with the shared options, which use a default head
         * image and a circular displayer.
         */
        private void update(String headUrl) {
            ImageLoader.ins().displayImage(headUrl, mCivDuetApplyAvatar, mAvatarOptions);
        }
    }
}
