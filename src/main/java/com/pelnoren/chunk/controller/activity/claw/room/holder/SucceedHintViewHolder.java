/*
 * Shows a one-shot success banner that slides from the right edge of a container to fully past its
 * left edge, then removes itself and calls a DismissListener. Each constructor inflates the banner
 * unattached, fills its three text views and fixes its width from an unbounded measure. show adds
 * the banner to the container and registers a global layout listener. Once the banner is laid out,
 * that listener sets the start offset and starts a linear ObjectAnimator, whose end listener
 * removes the view and calls back.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public final class SucceedHintViewHolder {
    /**
     * Held weakly so the banner does not keep the container alive; show does nothing once it is
     * gone.
     */
    private final WeakReference<ViewGroup> mContainerReference;
    private final View root;
    private final TextView clawDollRoomSucceedHint_tv_nickname,
            clawDollRoomSucceedHint_tv_centerContent,
            clawDollRoomSucceedHint_tv_rewardName;
    private final DismissListener mDismissListener;

    /**
     * The current run; the end listener compares against it, so only the latest animation removes
     * the view and reports dismissal.
     */
    private ObjectAnimator mAnimator;

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Takes the centre text as a string resource; otherwise it matches the String constructor
     * below.
     */
    public SucceedHintViewHolder(LayoutInflater inflater, ViewGroup containerView, String nickname, @StringRes int centerContentResId, String rewardName, DismissListener dismissListener) {
        this.mContainerReference = new WeakReference<>(containerView);
        this.root = inflater.inflate(R.layout.part_claw_doll_room_succeed_hint, containerView, false);
        this.clawDollRoomSucceedHint_tv_nickname = root.findViewById(R.id.clawDollRoomSucceedHint_tv_nickname);
        this.clawDollRoomSucceedHint_tv_centerContent = root.findViewById(R.id.clawDollRoomSucceedHint_tv_centerContent);
        this.clawDollRoomSucceedHint_tv_rewardName = root.findViewById(R.id.clawDollRoomSucceedHint_tv_rewardName);
        this.clawDollRoomSucceedHint_tv_nickname.setText(nickname);
        this.clawDollRoomSucceedHint_tv_centerContent.setText(centerContentResId);
        this.clawDollRoomSucceedHint_tv_rewardName.setText(rewardName);
        this.mDismissListener = dismissListener;

        setupWidth();
    }

    public SucceedHintViewHolder(LayoutInflater inflater, ViewGroup containerView, String nickname, String centerContent, String rewardName, DismissListener dismissListener) {
        this.mContainerReference = new WeakReference<>(containerView);
        this.root = inflater.inflate(R.layout.part_claw_doll_room_succeed_hint, containerView, false);
        this.clawDollRoomSucceedHint_tv_nickname = root.findViewById(R.id.clawDollRoomSucceedHint_tv_nickname);
        this.clawDollRoomSucceedHint_tv_centerContent = root.findViewById(R.id.clawDollRoomSucceedHint_tv_centerContent);
        this.clawDollRoomSucceedHint_tv_rewardName = root.findViewById(R.id.clawDollRoomSucceedHint_tv_rewardName);
        this.clawDollRoomSucceedHint_tv_nickname.setText(nickname);
        this.clawDollRoomSucceedHint_tv_centerContent.setText(centerContent);
        this.clawDollRoomSucceedHint_tv_rewardName.setText(rewardName);
        this.mDismissListener = dismissListener;

        setupWidth();
    }


    public void show() {
        ViewGroup containerView = mContainerReference.get();
        if (containerView != null) {
            ViewParent parent = root.getParent();
            // The banner is already in this container, so a repeated call is ignored and the
            // running slide is not restarted.
            if (parent == containerView) {
                return;
            }
            // A view can have only one parent, so the banner is taken out of any other parent
            // first.
            if (parent instanceof ViewGroup) {
                //退出上一个处于activity中的父容器。
                ((ViewGroup) parent).removeView(root);
            }
            //显示在指定的父容器中
            root.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            // The listener is registered before the add, so the first layout pass, when widths are
            // known, starts the slide.
            containerView.addView(root);
        }
    }


    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Starts at the parent's width, just past its right edge, and ends at minus the banner
            // width, just past its left edge. The listener removes itself, so later layouts do not
            // restart the slide.
            ViewParent parent = root.getParent();
            if (parent instanceof View) {
                int parentWidth = ((View) parent).getWidth();
                root.setTranslationX(parentWidth);
                startAnimator(parentWidth, -root.getWidth());
            }
            root.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
    };

    private void setupWidth() {
        // Measuring with no bounds lets the width fit the full text on one line. The width is
        // written only if inflation gave the root layout params.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params != null) {
            params.width = root.getMeasuredWidth();
        }
    }

    private void startAnimator(int fromX, int toX) {
        cancelAnimator();
        mAnimator = ObjectAnimator.ofFloat(root, "translationX", fromX, toX);
        // The speed is about 60dp per second, but the division is on ints, so the time comes out
        // in whole seconds. A 1080px parent and a 360px banner at density 3 give 1440 / 180 = 8,
        // so 8000ms; a distance under 60dp gives 0.
        mAnimator.setDuration(Math.abs(fromX - toX) / DipPxConversion.dip2px(60) * 1000L);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addListener(mAnimatorListener);
        mAnimator.start();
    }

    private final AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Listeners are dropped first, so this end callback runs once per animator.
            animation.removeAllListeners();
            // Ends of animators that are no longer current are ignored.
            if (animation == mAnimator) {
                mAnimator = null;
                ViewParent parent = root.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(root);
                }
                //回调出去
                if (mDismissListener != null) {
                    mDismissListener.onDismissed();
                }
            }
        }

    };

    private void cancelAnimator() {
        // Clears the field and strips the listeners before end(), so ending an old run neither
        // removes the view nor calls onDismissed.
        ObjectAnimator animator = mAnimator;
        mAnimator = null;
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
        }
    }

}
