/*
 * Shows the state where the user's own grab succeeded: a text image slides in from the left and a
 * hand image slides in from the right. The text uses a two-step AnimatorSet, a 300 ms slide to a
 * small overshoot and then a 150 ms wobble back to rest. The hand is a single 300 ms slide, and
 * both wait 150 ms before moving. Each image animates at once if it already has a width, or after
 * its first layout. One end listener clears whichever animator field finished, and detach ends
 * both animations and removes the pending listeners.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * 文件描述：自己抢唱成功
 */

public class GoldenMelodyRoomSelfGrabSucceedHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {
    private ImageView goldenMelodyRoomSelfGrabSucceedHolder_iv_hand;
    private ImageView goldenMelodyRoomSelfGrabSucceedHolder_iv_text;


    public GoldenMelodyRoomSelfGrabSucceedHolder(FrameLayout container) {
        super(container);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout container) {
        View view = inflater.inflate(R.layout.part_golden_melody_room_status_self_grab_succeed, container, false);
        goldenMelodyRoomSelfGrabSucceedHolder_iv_text = (ImageView) view.findViewById(R.id.goldenMelodyRoomSelfGrabSucceedHolder_iv_text);
        goldenMelodyRoomSelfGrabSucceedHolder_iv_hand = (ImageView) view.findViewById(R.id.goldenMelodyRoomSelfGrabSucceedHolder_iv_hand);
        return view;
    }

    @Override
    protected void onRootViewLayoutChanged() {
        if (goldenMelodyRoomSelfGrabSucceedHolder_iv_text.getWidth() > 0) {
            resetTextView();
            startTextAnim();
        } else {
            goldenMelodyRoomSelfGrabSucceedHolder_iv_text.addOnLayoutChangeListener(mTextLaidOutListener);
        }

        if (goldenMelodyRoomSelfGrabSucceedHolder_iv_hand.getWidth() > 0) {
            resetHandView();
            startHandAnim();
        } else {
            goldenMelodyRoomSelfGrabSucceedHolder_iv_hand.addOnLayoutChangeListener(mHandLaidOutListener);
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View v) {
        // Both slides are ended and both layout listeners removed, since either image may still be
        // waiting for its first layout.
        super.onRootViewDetachedFromWindow(v);
        stopTextAnimByEnd();
        stopHandAnimByEnd();
        goldenMelodyRoomSelfGrabSucceedHolder_iv_text.removeOnLayoutChangeListener(mTextLaidOutListener);
        goldenMelodyRoomSelfGrabSucceedHolder_iv_hand.removeOnLayoutChangeListener(mHandLaidOutListener);
    }

    /**
     * Distance the text passes its rest position, the value dip2px returns for 5.0F; half of it is
     * the smaller swing back. If dip2px returns 10, the text goes 10, 0, -5, 0.
     */
    private final float textOverShootRange = DipPxConversion.dip2px(5.0F);
    private final float textOverShootHalfRange = textOverShootRange / 2;
    private final View.OnLayoutChangeListener mTextLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            resetTextView();
            startTextAnim();
        }
    };
    private Animator mTextAnimator;

    private void resetTextView() {
        stopTextAnimByEnd();
        // Starts the text left of its rest position by half the root view's width, read at call
        // time, e.g. -360 for a 720-wide root.
        goldenMelodyRoomSelfGrabSucceedHolder_iv_text.setTranslationX(-mRootView.getWidth() / 2f);
    }

    private void startTextAnim() {
        // First step: from the offset set by resetTextView to the overshoot, in 300 ms.
        Animator animator = ObjectAnimator.ofFloat(goldenMelodyRoomSelfGrabSucceedHolder_iv_text, "translationX", goldenMelodyRoomSelfGrabSucceedHolder_iv_text.getTranslationX(), textOverShootRange);
        animator.setDuration(300);
        // Second step keyframes run from the overshoot to 0, then to minus half the overshoot,
        // then to 0, in 150 ms. playSequentially starts them only when the first step ends, so the
        // text settles 150 + 300 + 150 = 600 ms after start.
        Animator animator1 = ObjectAnimator.ofFloat(goldenMelodyRoomSelfGrabSucceedHolder_iv_text, "translationX", textOverShootRange, 0, -textOverShootHalfRange, 0);
        animator1.setDuration(150);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animator, animator1);
        set.setStartDelay(150);

        // The set, not its children, is stored and listened to, so mAnimatorListener sees the end
        // of the whole sequence and stopTextAnimByEnd passes the whole set to endAnimator.
        mTextAnimator = set;
        mTextAnimator.addListener(mAnimatorListener);
        mTextAnimator.start();
    }

    private void stopTextAnimByEnd() {
        if (mTextAnimator != null) {
            endAnimator(mTextAnimator);
            mTextAnimator = null;
        }
    }

    private final View.OnLayoutChangeListener mHandLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            resetHandView();
            startHandAnim();
        }
    };
    private Animator mHandAnimator;

    /**
     * On end it unregisters itself and nulls whichever of the two fields still refers to the
     * finished animator, so a replaced animator ending late leaves the newer one in place.
     */
    private Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            if (mTextAnimator == animation) {
                mTextAnimator = null;
            } else if (mHandAnimator == animation) {
                mHandAnimator = null;
            }
        }
    };

    private void resetHandView() {
        stopHandAnimByEnd();
        // Offsets the hand to the right by its own width, e.g. 120 for a 120-wide image, so it
        // slides back to 0 from just that distance.
        goldenMelodyRoomSelfGrabSucceedHolder_iv_hand.setTranslationX(goldenMelodyRoomSelfGrabSucceedHolder_iv_hand.getWidth());
    }

    private void startHandAnim() {
        // Slides from the offset resetHandView set to 0 over 300 ms after a 150 ms delay, with the
        // default interpolator.
        mHandAnimator = ObjectAnimator.ofFloat(goldenMelodyRoomSelfGrabSucceedHolder_iv_hand, "translationX", goldenMelodyRoomSelfGrabSucceedHolder_iv_hand.getTranslationX(), 0);
        mHandAnimator.setDuration(300);
        mHandAnimator.setStartDelay(150);
        mHandAnimator.addListener(mAnimatorListener);
        mHandAnimator.start();
    }

    /**
     * No-op when no hand animator is stored; otherwise ends it through the base class and clears
     * the field.
     */
    private void stopHandAnimByEnd() {
        if (mHandAnimator != null) {
            endAnimator(mHandAnimator);
            mHandAnimator = null;
        }
    }
}
