/*
 * Base for holders that inflate one root view and add it to or remove it from a FrameLayout. The
 * constructor inflates through the subclass's onCreateView and forwards the root's attach and
 * detach events to two abstract hooks. show and dismiss add or remove the root and report each
 * step through ActionCallback. The container is held weakly, so show fails once it is gone, and
 * the class also offers small animator helpers.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * 金曲房间中所有Holder的基类, 主要用于负责持有根试图, 控制视图的加载和移除
 */
public abstract class AbsGoldenMelodyRoomHolder {
    /**
     * Null if onCreateView returns null; then show returns false and dismiss does nothing but
     * return true.
     */
    protected final View mRootView;
    /**
     * Weak so a holder does not keep its container alive.
     */
    protected final WeakReference<FrameLayout> mContainerRef;
    public final long ROOT_IN_OUT_DURATION = 300; // 移入或移出的动画时间
    /**
     * Half of ROOT_IN_OUT_DURATION: 300 / 2 = 150.
     */
    protected final long HALF_ROOT_IN_OUT_DURATION = 150; // 移入或移出的动画的一半时间

    /**
     * 绑定了ViewGroup并创建根试图
     *
     * @param root 要显示GoldenMelodyRoomHolder根试图的ViewGroup
     */
    public AbsGoldenMelodyRoomHolder(FrameLayout root) {
        mContainerRef = new WeakReference<>(root);

        // Runs during base construction, before subclass field initializers; a subclass field with
        // an initializer would overwrite what onCreateView set, while fields without one keep
        // their values.
        mRootView = onCreateView(LayoutInflater.from(root.getContext()), root);

        if (mRootView != null) mRootView.addOnAttachStateChangeListener(mRootViewOnAttachStateListener);
    }


    /**
     * 调用Animator的end
     */
    protected static void endAnimator(Animator animator) {
        // Unlike cancelAnimator, a null animator is not checked here.
        animator.end();
    }

    /**
     * For example values 0f, 360f with a 1000 ms duration, ValueAnimator.INFINITE and RESTART give
     * a steady one-turn-per-second spin; the animator is returned unstarted.
     */
    protected final ObjectAnimator generateRotationAnim(View v, long duration, int repeatNumber, int repeatModel, float... values) {
        ObjectAnimator tempAnimator = ObjectAnimator.ofFloat(v, "rotation", values).setDuration(duration);
        // 匀速
        tempAnimator.setInterpolator(new LinearInterpolator());
        // 重复次数
        tempAnimator.setRepeatCount(repeatNumber);
        // 重复模式
        tempAnimator.setRepeatMode(repeatModel);
        return tempAnimator;
    }

    /**
     * Listeners are removed before cancel so no cancel or end callbacks run.
     */
    protected final void releaseAnimByCancel(ObjectAnimator tempAnimator) {
        if (tempAnimator != null) {
            tempAnimator.removeAllListeners();
            tempAnimator.removeAllUpdateListeners();
            tempAnimator.cancel();
        }
    }

    protected final void cancelAnimator(Animator animator) {
        if (animator != null) animator.cancel();
    }

    /**
     * Animator.pause exists from API 19, which is above JELLY_BEAN_MR2; older devices end instead,
     * jumping to the final value. Null is not checked.
     */
    protected final void pauseAnimator(Animator animator) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            animator.pause();
        } else animator.end();
    }

    /**
     * 创建当前试图的根试图
     */
    protected abstract View onCreateView(LayoutInflater inflater, FrameLayout container);

    /**
     * 加载视图
     *
     * @param clearContainer 是否清空
     * @return 是否成功展示了根试图, 成功true, 否则false
     */
    public boolean show(boolean clearContainer, ActionCallback action) {
        // Returns false with no callbacks when there is no root or the container was collected.
        if (mRootView == null) return false;

        FrameLayout container = mContainerRef.get();
        if (container == null) return false;

        // Without clearing, addView throws if the root already has a parent, including this same
        // container.
        if (clearContainer) {
            container.removeAllViews();
            if (action != null) action.onBeforeShowClearParentChildrenAction(this);
        }

        container.addView(mRootView);

        if (action != null) action.onAfterShownAction(this);
        return true;
    }

    /**
     * 移出视图
     *
     * @param clearContainer 是否将自己的根试图和其它试图一起清空,
     *                       如果是false表明不清空其它试图, 只移除当前试图根试图即可(只移除自己)
     * @param action         动作回调
     * @return 总是返回true
     */
    public boolean dismiss(boolean clearContainer, ActionCallback action) {
        // With clearContainer every child of the container goes, not only this root; if the
        // container was collected nothing is removed, yet onAfterDismissedAction still fires.
        if (mRootView != null) {
            if (clearContainer) {
                FrameLayout container = mContainerRef.get();
                if (container != null) container.removeAllViews();
            } else {
                ViewParent parent = mRootView.getParent();
                if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(mRootView);
            }

            if (action != null) action.onAfterDismissedAction(this);
        }
        return true;
    }

    protected abstract void onRootViewAttachedToWindow(View rootView);

    protected abstract void onRootViewDetachedFromWindow(View rootView);

    private final View.OnAttachStateChangeListener mRootViewOnAttachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            onRootViewAttachedToWindow(v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            onRootViewDetachedFromWindow(v);
        }
    };


    /**
     * Show order: onBeforeShowClearParentChildrenAction only when clearing, after the clear, then
     * onAfterShownAction. Dismiss order: onBeforeDismissAction (called by the animated subclass),
     * then onAfterDismissedAction.
     */
    public interface ActionCallback {
        /**
         * 显示前清空容器后执行的操作
         */
        void onBeforeShowClearParentChildrenAction(AbsGoldenMelodyRoomHolder holder);

        /**
         * 展示后执行的操作
         */
        void onAfterShownAction(AbsGoldenMelodyRoomHolder holder);

        /**
         * 移出前执行的操作
         */
        void onBeforeDismissAction(AbsGoldenMelodyRoomHolder holder);

        /**
         * 移出后执行的操作
         */
        void onAfterDismissedAction(AbsGoldenMelodyRoomHolder holder);
    }

}
