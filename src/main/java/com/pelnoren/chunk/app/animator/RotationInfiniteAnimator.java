package com.pelnoren.chunk.app.animator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Turns a view round and round at a steady speed (a playing record). {@link #pause()} keeps the
 * current angle and {@link #play()} resumes from it; {@link #start()} starts over from 0 and
 * {@link #end()} stops and puts the view back at 0.
 */
public class RotationInfiniteAnimator {

    /** One full turn. */
    private static final long DEFAULT_CIRCLE_DURATION = 10_000L;

    private final View mTarget;
    private final ObjectAnimator mAnimator;

    public RotationInfiniteAnimator(View target) {
        this(target, DEFAULT_CIRCLE_DURATION);
    }

    public RotationInfiniteAnimator(View target, long circleDuration) {
        mTarget = target;
        mAnimator = ObjectAnimator.ofFloat(target, View.ROTATION, 0f, 360f);
        mAnimator.setDuration(circleDuration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Starts over from 0 degrees.
     */
    public void start() {
        if (mAnimator.isStarted()) {
            mAnimator.cancel();
        }
        mAnimator.start();
    }

    /**
     * Stops at the current angle; does nothing when not running.
     */
    public void pause() {
        if (mAnimator.isStarted() && !mAnimator.isPaused()) {
            mAnimator.pause();
        }
    }

    /**
     * Resumes from the paused angle; starts when it has never run.
     */
    public void play() {
        if (mAnimator.isPaused()) {
            mAnimator.resume();
        } else if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public boolean isPause() {
        return mAnimator.isPaused();
    }

    public boolean isRunning() {
        return mAnimator.isRunning() && !mAnimator.isPaused();
    }

    /**
     * Stops and puts the view back at 0 degrees.
     */
    public void end() {
        mAnimator.cancel();
        if (mTarget != null) {
            mTarget.setRotation(0f);
        }
    }
}
