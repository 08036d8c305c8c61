/*
 * Shows the state where the user's own grab attempt failed: a text image and a cross image each
 * pop in from zero scale with a bounce, centred on their own middle. Each animation has its own
 * layout listener, reset, start and stop methods and animator field. Both share DURATION and one
 * end listener that tells the two animators apart by identity. onRootViewLayoutChanged starts each
 * image at once if it already has a width, or defers it to that image's first layout. Detach ends
 * both animations and removes both layout listeners.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.party.R;

/**
 * 文件描述：自己抢唱失败
 */

public class GoldenMelodyRoomSelfGrabFailedHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {
    private ImageView goldenMelodyRoomSelfGrabFailedHolder_iv_text;
    private ImageView goldenMelodyRoomSelfGrabFailedHolder_iv_cross;


    public GoldenMelodyRoomSelfGrabFailedHolder(FrameLayout container) {
        super(container);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout container) {
        // attachToRoot is false, so the container only supplies layout params and the view is
        // returned unattached.
        View view = inflater.inflate(R.layout.part_golden_melody_room_status_self_grab_failed, container, false);
        goldenMelodyRoomSelfGrabFailedHolder_iv_text = (ImageView) view.findViewById(R.id.goldenMelodyRoomSelfGrabFailedHolder_iv_text);
        goldenMelodyRoomSelfGrabFailedHolder_iv_cross = (ImageView) view.findViewById(R.id.goldenMelodyRoomSelfGrabFailedHolder_iv_cross);
        return view;
    }

    @Override
    protected void onRootViewLayoutChanged() {
        // Text and cross are checked separately because one may be measured while the other is
        // not; a zero width would put that image's pivot at its top-left corner.
        if (goldenMelodyRoomSelfGrabFailedHolder_iv_text.getWidth() > 0) {
            resetTextView();
            startTextAnim();
        } else {
            goldenMelodyRoomSelfGrabFailedHolder_iv_text.addOnLayoutChangeListener(mTextLaidOutListener);
        }

        if (goldenMelodyRoomSelfGrabFailedHolder_iv_cross.getWidth() > 0) {
            resetCrossView();
            startCrossAnim();
        } else {
            goldenMelodyRoomSelfGrabFailedHolder_iv_cross.addOnLayoutChangeListener(mCrossLaidOutListener);
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View v) {
        super.onRootViewDetachedFromWindow(v);
        // Both animators are ended and both layout listeners removed, since either image may still
        // be waiting for its first layout and would otherwise start animating after detach.
        stopTextAnimByEnd();
        stopCrossAnimByEnd();
        goldenMelodyRoomSelfGrabFailedHolder_iv_text.removeOnLayoutChangeListener(mTextLaidOutListener);
        goldenMelodyRoomSelfGrabFailedHolder_iv_cross.removeOnLayoutChangeListener(mCrossLaidOutListener);
    }

    /**
     * Shared by both pop-ins; with the 300 ms delay each reaches full size 1300 ms after it
     * starts, and the two run side by side when started in the same pass.
     */
    private final long DURATION = 1000;

    /**
     * This fires on the first layout change of the text view, removes itself and starts its pop-in from scale 0.
     */
    private final View.OnLayoutChangeListener mTextLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            resetTextView();
            startTextAnim();
        }
    };
    /**
     * Non-null only while the text pop-in is pending or running.
     */
    private Animator mTextAnimator;

    /**
     * The pivot is half the laid-out size, e.g. 240 x 60 gives (120, 30); scale 0 keeps the text
     * hidden until its animation starts.
     */
    private void resetTextView() {
        stopTextAnimByEnd();
        goldenMelodyRoomSelfGrabFailedHolder_iv_text.setPivotX(goldenMelodyRoomSelfGrabFailedHolder_iv_text.getWidth() / 2f);
        goldenMelodyRoomSelfGrabFailedHolder_iv_text.setPivotY(goldenMelodyRoomSelfGrabFailedHolder_iv_text.getHeight() / 2f);
        goldenMelodyRoomSelfGrabFailedHolder_iv_text.setScaleX(0);
        goldenMelodyRoomSelfGrabFailedHolder_iv_text.setScaleY(0);
    }

    /**
     * Scales from the value resetTextView left, 0, up to 1 after a 300 ms delay, with a bounce
     * near the end.
     */
    private void startTextAnim() {
        mTextAnimator = ObjectAnimator.ofPropertyValuesHolder(
                goldenMelodyRoomSelfGrabFailedHolder_iv_text,
                PropertyValuesHolder.ofFloat("scaleX", goldenMelodyRoomSelfGrabFailedHolder_iv_text.getScaleX(), 1),
                PropertyValuesHolder.ofFloat("scaleY", goldenMelodyRoomSelfGrabFailedHolder_iv_text.getScaleY(), 1)
        );
        mTextAnimator.setInterpolator(new BounceInterpolator());
        mTextAnimator.setDuration(DURATION);
        mTextAnimator.setStartDelay(300);
        mTextAnimator.addListener(mAnimatorListener);
        mTextAnimator.start();
    }

    /**
     * No-op when nothing is stored; otherwise hands the animator to the base class's endAnimator
     * and drops it.
     */
    private void stopTextAnimByEnd() {
        if (mTextAnimator != null) {
            endAnimator(mTextAnimator);
            mTextAnimator = null;
        }
    }

    /**
     * This fires on the first layout change of the cross, removes itself and starts its pop-in from scale 0.
     */
    private final View.OnLayoutChangeListener mCrossLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            resetCrossView();
            startCrossAnim();
        }
    };
    /**
     * Non-null only while the cross pop-in is pending or running.
     */
    private Animator mCrossAnimator;

    /**
     * Serves both animators: on end it unregisters itself and nulls whichever field still refers
     * to the finished animator, leaving a field alone if it has since been replaced.
     */
    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            if (mTextAnimator == animation) {
                mTextAnimator = null;
            } else if (mCrossAnimator == animation) {
                mCrossAnimator = null;
            }
        }
    };

    /**
     * Same centring as the text, using the cross's own size, e.g. 90 x 90 gives pivot (45, 45).
     */
    private void resetCrossView() {
        stopCrossAnimByEnd();
        goldenMelodyRoomSelfGrabFailedHolder_iv_cross.setPivotX(goldenMelodyRoomSelfGrabFailedHolder_iv_cross.getWidth() / 2f);
        goldenMelodyRoomSelfGrabFailedHolder_iv_cross.setPivotY(goldenMelodyRoomSelfGrabFailedHolder_iv_cross.getHeight() / 2f);
        goldenMelodyRoomSelfGrabFailedHolder_iv_cross.setScaleX(0);
        goldenMelodyRoomSelfGrabFailedHolder_iv_cross.setScaleY(0);
    }

    /**
     * Same timing and bounce as the text pop-in, so when both start in the same pass they finish
     * together.
     */
    private void startCrossAnim() {
        mCrossAnimator = ObjectAnimator.ofPropertyValuesHolder(
                goldenMelodyRoomSelfGrabFailedHolder_iv_cross,
                PropertyValuesHolder.ofFloat("scaleX", goldenMelodyRoomSelfGrabFailedHolder_iv_cross.getScaleX(), 1),
                PropertyValuesHolder.ofFloat("scaleY", goldenMelodyRoomSelfGrabFailedHolder_iv_cross.getScaleY(), 1)
        );
        mCrossAnimator.setInterpolator(new BounceInterpolator());
        mCrossAnimator.setDuration(DURATION);
        mCrossAnimator.setStartDelay(300);
        mCrossAnimator.addListener(mAnimatorListener);
        mCrossAnimator.start();
    }

    /**
     * No-op when no cross animator is stored; otherwise ends it through the base class and clears
     * the field.
     */
    private void stopCrossAnimByEnd() {
        if (mCrossAnimator != null) {
            endAnimator(mCrossAnimator);
            mCrossAnimator = null;
        }
    }
}
