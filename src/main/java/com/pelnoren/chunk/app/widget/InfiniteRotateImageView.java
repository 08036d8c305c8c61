/*
 * An image view that spins continuously with an ObjectAnimator on its rotation. The constructor
 * reads the time per turn and the direction from XML attributes. An interpolator can be set in
 * code; null means linear. The spin starts when the view is visible, attached and sized, and stops
 * when it is hidden, detached or stopRotate is called.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.pelnoren.party.R;

/**
 * 自旋转ImageView
 */
public class InfiniteRotateImageView extends AppCompatImageView {

    /**
     * The running spin animator, or null when not spinning.
     */
    private ObjectAnimator mAnimation;
    private Interpolator mInterpolator;

    /** 旋转一圈的时长 **/
    private long mRotateCircleDuration = 1000;
    /** 是否顺时针转 **/
    private boolean mClockwise = true;

    public InfiniteRotateImageView(Context context) {
        this(context, null);
    }

    public InfiniteRotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteRotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfiniteRotateImageView);
            if (a != null) {
                mRotateCircleDuration = a.getInt(R.styleable.InfiniteRotateImageView_index_infinite_rotate_duration, 1000);
                mClockwise = a.getBoolean(R.styleable.InfiniteRotateImageView_index_infinite_rotate_clockwise, true);

                a.recycle();
            }
        }
    }

    /**
     * Takes effect immediately on a running spin. Null falls back to linear, and passing the same
     * instance does nothing.
     */
    public void setInterpolator(Interpolator interpolator) {
        if (mInterpolator != interpolator) {
            mInterpolator = interpolator;
            if (mAnimation != null) {
                mAnimation.setInterpolator(mInterpolator == null ? new LinearInterpolator() : mInterpolator);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor; visibility is its new value, and anything but VISIBLE
        // stops the spin.
        if (visibility == View.VISIBLE) {
            if (ViewCompat.isAttachedToWindow(InfiniteRotateImageView.this)) {
                startRotate();
            }
        } else {
            stopRotate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only if already laid out; otherwise onSizeChanged starts it when a non-zero size
        // arrives.
        if (getVisibility() == View.VISIBLE && getWidth() > 0 && getHeight() > 0) {
            startRotate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The null check stops a resize from restarting a spin already in progress.
        if (w > 0 && h > 0 && getVisibility() == View.VISIBLE && isAttachedToWindow() && mAnimation == null) {
            startRotate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotate();
    }

    private void startRotate() {
        if (mAnimation == null) {
            Interpolator interpolator = mInterpolator;
            // Each cycle sweeps 0 to 359.9 degrees, or to -359.9 counter-clockwise. The default
            // RESTART repeat mode then jumps back to 0, which looks the same as a full turn.
            mAnimation = ObjectAnimator.ofFloat(this, "rotation", 0f, mClockwise ? 359.9f : -359.9f)
                    .setDuration(mRotateCircleDuration);
            // The interpolator is captured at start; setInterpolator updates it later on the live
            // animator.
            mAnimation.setInterpolator(interpolator == null ? new LinearInterpolator() : interpolator);
            mAnimation.setRepeatCount(ValueAnimator.INFINITE);
            mAnimation.start();
        }
    }

    /**
     * Public, so callers can halt the spin. A later visibility, attach or size event may start it
     * again.
     */
    public void stopRotate() {
        if (mAnimation != null) {
            mAnimation.cancel();
            clearAnimation();
            mAnimation = null;
        }
    }

}
