/*
 * Slides the holder's root view sideways into and out of its container. After each attach, the
 * first layout pass places the root one width to the left and animates translationX to 0. dismiss
 * animates it one width to the right and runs the base removal only when that animation ends. Only
 * one translation animator is tracked in mRootAnimator, and starting or stopping one pauses the
 * previous one and strips its listeners.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

public abstract class AbsGoldenMelodyRoomAnimationInOutHolder extends AbsGoldenMelodyRoomHolder {
    /**
     * The translation animator now running, or null; cleared by mAnimatorListener when it ends, or
     * by the stop methods.
     */
    private Animator mRootAnimator;

    /**
     * 根视图布局发生变化时的监听器
     */
    private final View.OnLayoutChangeListener mRootLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removed first so only the first layout after each attach starts the slide-in, not
            // every later relayout.
            mRootView.removeOnLayoutChangeListener(mRootLaidOutListener);

            // 更新X轴默认位置为不可见
            int rootViewWidth = mRootView.getWidth();

            // Pauses any running animator with its listeners removed, so a pending dismiss
            // callback from it never fires.
            stopRootAnimByEnd();

            // With a width of 400 this puts the root at -400, fully off the left edge;
            // startRootAnim(true) then animates -400 to 0.
            mRootView.setTranslationX(-rootViewWidth);
            startRootAnim(true); // 新开启移入的Animator

            // Runs right after the slide-in starts, not after it finishes.
            onRootViewLayoutChanged();
        }
    };


    public AbsGoldenMelodyRoomAnimationInOutHolder(FrameLayout root) {
        super(root);
    }

    /**
     * 加载或移出视图
     *
     * @param clearContainer 是否清空
     * @param action         动作回调
     * @return 是否成功展示或移出了根试图, 成功true, 否则false
     */
    @Override
    public final boolean dismiss(final boolean clearContainer, final AbsGoldenMelodyRoomHolder.ActionCallback action) {
        // An unlaid-out root has no usable width, so it is removed at once with no animation;
        // onBeforeDismissAction still fires first.
        if(mRootView == null || !ViewCompat.isLaidOut(mRootView)){
            if (action != null) action.onBeforeDismissAction(this);
            return super.dismiss(clearContainer, action);
        }
        if (action != null) {
            action.onBeforeDismissAction(this);
        }
        // Animates from the current translationX to +width, exiting right; the base dismiss, and
        // so onAfterDismissedAction, runs only on end. If another animation starts or the root
        // detaches first, this listener is removed and the base dismiss is not reached from here.
        startRootAnim(false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AbsGoldenMelodyRoomAnimationInOutHolder.super.dismiss(clearContainer, action);
            }
        });
        // Returns before the root is actually removed.
        return true;
    }

    @Override
    protected void onRootViewAttachedToWindow(View rootView) {
        // Registered on every attach and removed on detach, so each new attach replays the
        // slide-in.
        mRootView.addOnLayoutChangeListener(mRootLaidOutListener);
    }

    @Override
    protected void onRootViewDetachedFromWindow(View rootView) {
        stopRootAnimByEnd();
        // 移除根视图的布局变化监听器
        mRootView.removeOnLayoutChangeListener(mRootLaidOutListener);
    }

    /**
     * 当根视图的布局发生变化后, 表明已经将视图调整到了合适的位置, 子类可以在这里进行一些后续操作
     */
    protected void onRootViewLayoutChanged(){

    }

    protected Interpolator provideRootInInterpolator() {
        return new DecelerateInterpolator();
    }

    protected Interpolator provideRootOutInterpolator() {
        return new AccelerateInterpolator();
    }

    private void startRootAnim(boolean isInAnim) {
        startRootAnim(isInAnim, null);
    }

    /**
     * Starting from the current translationX lets a reversal mid-slide continue from where the
     * view is.
     */
    private void startRootAnim(boolean isInAnim, Animator.AnimatorListener listener) {
        stopRootAnimByPause();

        mRootAnimator = ObjectAnimator.ofFloat(mRootView, "translationX", mRootView.getTranslationX(),
                isInAnim ? 0 : mRootView.getWidth());
        mRootAnimator.setDuration(ROOT_IN_OUT_DURATION);
        mRootAnimator.setInterpolator(isInAnim ? provideRootInInterpolator() : provideRootOutInterpolator());
        if (listener != null) mRootAnimator.addListener(listener);
        // Added last; clears mRootAnimator once this animator finishes.
        mRootAnimator.addListener(mAnimatorListener);
        mRootAnimator.start();

    }

    /**
     * Clears the field only if it still holds this animation, so a newer animator started
     * meanwhile stays tracked.
     */
    private final AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            if (mRootAnimator == animation) mRootAnimator = null;
        }
    };

    /**
     * Detaches the field first, removes listeners so neither the caller's end callback nor
     * mAnimatorListener fires, then pauses.
     */
    private void stopRootAnimByPause() {
        Animator translationAnim = mRootAnimator;
        mRootAnimator = null;

        if (translationAnim != null) {
            translationAnim.removeAllListeners();
            pauseAnimator(translationAnim);
        }
    }

    /**
     * Same steps as stopRootAnimByPause: clear the field, drop listeners, pause.
     */
    private void stopRootAnimByEnd() {
        Animator translationAnim = mRootAnimator;
        mRootAnimator = null;

        if (translationAnim != null) {
            translationAnim.removeAllListeners();
            pauseAnimator(translationAnim);
        }
    }

}
