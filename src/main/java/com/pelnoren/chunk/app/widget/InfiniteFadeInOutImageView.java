/*
 * An image view that fades its alpha back and forth between a start and an end value, endlessly.
 * The constructor reads the duration, both alpha values and an interpolator tag from XML
 * attributes, and applies the start alpha at once. The lifecycle callbacks start the loop once the
 * view is visible, attached and has a non-zero size. They stop it when the view is hidden or
 * detached. A non-null mAnimation marks a running loop, so starting or stopping twice has no extra
 * effect.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.pelnoren.party.R;

/**
 * 无限淡入/出ImageView
 */
public class InfiniteFadeInOutImageView extends AppCompatImageView {

    /**
     * The running animator, or null when no fade loop is active; startAnimation and stopAnimation
     * both guard on it.
     */
    private ObjectAnimator mAnimation;
    private Interpolator mInterpolator = null;

    /**
     * Default values used when the view is built in code or an attribute is absent.
     */
    private long mDuration = 1000;
    private float mStartAlpha = 0f;
    private float mEndAlpha = 1f;

    public InfiniteFadeInOutImageView(Context context) {
        this(context, null);
    }

    public InfiniteFadeInOutImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteFadeInOutImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only the value 1 picks a non-linear curve; it is read from XML below.
        int interpolator_tag = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfiniteFadeInOutImageView);
            if (a != null) {
                mDuration = a.getInt(R.styleable.InfiniteFadeInOutImageView_index_infinite_fade_in_out_duration, 1000);
                mStartAlpha = a.getFloat(R.styleable.InfiniteFadeInOutImageView_index_infinite_fade_in_out_start_alpha, 0f);
                mEndAlpha = a.getFloat(R.styleable.InfiniteFadeInOutImageView_index_infinite_fade_in_out_end_alpha, 1f);
                interpolator_tag = a.getInt(R.styleable.InfiniteFadeInOutImageView_index_infinite_fade_in_out_interpolator_tag, 0);

                a.recycle();
            }
        }

        // Shows the start alpha before any animation runs; with the default 0 the image stays
        // invisible until the loop begins.
        setAlpha(mStartAlpha);
        // Tag 1 gives accelerate-decelerate; 0 and any other value give linear.
        if (interpolator_tag == 1) {
            mInterpolator = new AccelerateDecelerateInterpolator();
        } else {
            mInterpolator = new LinearInterpolator();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible starts the loop only when attached. INVISIBLE or GONE cancels it and
        // drops the animator.
        if (visibility == View.VISIBLE) {
            if (ViewCompat.isAttachedToWindow(InfiniteFadeInOutImageView.this)) {
                startAnimation();
            }
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view not yet laid out has zero size here; onSizeChanged starts the loop once a real
        // size arrives.
        if (getVisibility() == View.VISIBLE && getWidth() > 0 && getHeight() > 0) {
            startAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The null check keeps an already running loop from being rebuilt on every resize.
        if (w > 0 && h > 0 && getVisibility() == View.VISIBLE && isAttachedToWindow() && mAnimation == null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private void startAnimation() {
        if (mAnimation == null) {
            // With the defaults, one cycle goes from 0 to 1 in 1000 ms. REVERSE mode then runs it
            // back from 1 to 0 over the next 1000 ms.
            mAnimation = ObjectAnimator.ofFloat(this, "alpha", mStartAlpha, mEndAlpha).setDuration(mDuration);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(ValueAnimator.INFINITE);
            mAnimation.setRepeatMode(ValueAnimator.REVERSE);
            // The interpolator picked in the constructor is the one in effect when start() runs.
            mAnimation.setInterpolator(mInterpolator);
            mAnimation.start();
        }
    }

    private void stopAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
            clearAnimation();
            // Clearing the field lets the next start build a fresh animator.
            mAnimation = null;
        }
    }
}
