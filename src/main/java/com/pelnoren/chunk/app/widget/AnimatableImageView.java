/*
 * Plays a short squash-and-bounce scale animation on this image view and keeps at most one
 * running; animateHitAnimation and stopAnyAnimation share mAnimator, and the listener clears it
 * when an animation ends by itself.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimatableImageView extends AppCompatImageView {

    /**
     * One listener, shared by every animator this view starts.
     */
    private final Animator.AnimatorListener mAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clear the field only if it still holds the animator that ended, so a newer one is
            // kept.
            if (animation == mAnimator) {
                mAnimator = null;
            }
            animation.removeAllListeners();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private ObjectAnimator mAnimator;

    public AnimatableImageView(Context context) {
        super(context);
    }

    public AnimatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateHitAnimation() {
        stopAnyAnimation();
        // Both axes go 1, 0.8, 1.1, 1, with the four values spaced evenly over 500 ms.
        mAnimator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f, 1.1f, 1f), PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f, 1.1f, 1f));
        mAnimator.setDuration(500);
        mAnimator.addListener(mAnimationListener);
        mAnimator.start();
    }

    public void stopAnyAnimation() {
        if (mAnimator != null) {
            // Listeners are removed first so end() fires no callback; end() leaves the scale at
            // its final value of 1.
            mAnimator.removeAllListeners();
            mAnimator.end();
            mAnimator = null;
        }
    }
}
