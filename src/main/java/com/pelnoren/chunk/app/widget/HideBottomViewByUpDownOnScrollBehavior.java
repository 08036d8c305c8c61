/*
 * A CoordinatorLayout behaviour that hides its child sideways instead of downward. While a
 * vertical nested scroll consumes distance, the child slides right by its own width plus its right
 * margin, and when the scroll stops it slides back to translationX 0. onLayoutChild measures that
 * width and resolves the theme durations and easing used by both slides, so it must run before a
 * slide moves anything. currentState records which side the child is on, each change is reported
 * to the registered listeners, and a new slide cancels any running one.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.motion.MotionUtils;
import com.pelnoren.party.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashSet;

public class HideBottomViewByUpDownOnScrollBehavior<V extends View> extends HideBottomViewOnScrollBehavior<V> {
    private static final int DEFAULT_ENTER_ANIMATION_DURATION_MS = 600;
    private static final int DEFAULT_EXIT_ANIMATION_DURATION_MS = 300;
    private static final int ENTER_ANIM_DURATION_ATTR = R.attr.motionDurationLong2;
    private static final int EXIT_ANIM_DURATION_ATTR = R.attr.motionDurationMedium4;
    private static final int ENTER_EXIT_ANIM_EASING_ATTR = R.attr.motionEasingEmphasizedInterpolator;

    /**
     * A listener that listens to bottom view scroll events.
     */
    public interface OnScrollStateChangedListener {
        /**
         * Called when the bottom view scroll state changes.
         *
         * @param bottomView The bottom view.
         * @param state      The new scroll state.
         */
        void onStateChanged(@NonNull View bottomView, @ScrollState int state);

    }

    @IntDef({STATE_SCROLLED_LEFT, STATE_SCROLLED_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollState {
    }

    public static final int STATE_SCROLLED_LEFT = 2;
    public static final int STATE_SCROLLED_RIGHT = 1;

    /**
     * Listeners are notified in insertion order, and adding the same listener twice registers it
     * only once.
     */
    private final LinkedHashSet<OnScrollStateChangedListener> onScrollStateChangedListeners = new LinkedHashSet<>();

    /**
     * This is the hide distance; it stays 0 until the first layout, so a slide before then does
     * not move the child.
     */
    private int width = 0;

    /**
     * The child starts in the shown state, so the first slideUp returns early and the first
     * slideDown runs.
     */
    private int currentState = STATE_SCROLLED_LEFT;


    /**
     * This is non-null only while a slide runs; the end listener in animateChildTo clears it.
     */
    private ViewPropertyAnimator currentAnimator;

    private int enterAnimDuration;
    private int exitAnimDuration;

    private TimeInterpolator enterAnimInterpolator;
    private TimeInterpolator exitAnimInterpolator;


    public HideBottomViewByUpDownOnScrollBehavior() {
    }

    public HideBottomViewByUpDownOnScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onLayoutChild(
            @NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // CoordinatorLayout children carry CoordinatorLayout.LayoutParams, which extend
        // MarginLayoutParams, so the cast holds. For example, a 200 px child with a 16 px right
        // margin hides at translationX 216.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        width = child.getMeasuredWidth() + marginLayoutParams.rightMargin;
        // Durations and easing are re-resolved on every layout, falling back to 600 ms and 300 ms
        // and a linear curve when the theme lacks the attributes.
        enterAnimDuration = MotionUtils.resolveThemeDuration(
                child.getContext(),
                ENTER_ANIM_DURATION_ATTR,
                DEFAULT_ENTER_ANIMATION_DURATION_MS);
        exitAnimDuration = MotionUtils.resolveThemeDuration(
                child.getContext(),
                EXIT_ANIM_DURATION_ATTR,
                DEFAULT_EXIT_ANIMATION_DURATION_MS);
        enterAnimInterpolator = MotionUtils.resolveThemeInterpolator(
                child.getContext(),
                ENTER_EXIT_ANIM_EASING_ATTR,
                new LinearInterpolator());
        exitAnimInterpolator = MotionUtils.resolveThemeInterpolator(
                child.getContext(),
                ENTER_EXIT_ANIM_EASING_ATTR,
                new LinearInterpolator());
        return super.onLayoutChild(parent, child, layoutDirection);
    }


    @Override
    public void setAdditionalHiddenOffsetY(@NonNull V child, int offset) {
        // The inherited vertical offset is ignored; while hidden, the child is re-placed at the
        // current width, which the last layout may have changed.
        if (currentState == STATE_SCROLLED_RIGHT) {
            child.setTranslationX(width);
        }
    }


    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // Both scroll directions hide the child; slideDown returns early once hidden, so repeated
        // scroll events do nothing.
        if (dyConsumed > 0) {
            slideDown(child);
        } else if (dyConsumed < 0) {
            slideDown(child);
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        // The child is shown again as soon as the nested scroll ends.
        slideUp(child);
    }

    /**
     * Returns {@code true} the bottom view is fully scrolled up. and {@code false} otherwise.
     */
    @Override
    public boolean isScrolledUp() {
        return currentState == STATE_SCROLLED_LEFT;
    }

    @Override
    public void slideUp(@NonNull V child) {
        slideUp(child, true);
    }

    @Override
    public void slideUp(@NonNull V child, boolean animate) {
        if (isScrolledUp()) {
            return;
        }
        // Cancelling first stops a half-finished hide from fighting this slide. The state changes,
        // and listeners are told, when the slide starts rather than when it ends.
        if (currentAnimator != null) {
            currentAnimator.cancel();
            child.clearAnimation();
        }
        updateCurrentState(child, STATE_SCROLLED_LEFT);
        if (animate) {
            animateChildTo(child, 0, enterAnimDuration, enterAnimInterpolator);
        } else {
            child.setTranslationX(0);
        }
    }

    /**
     * Returns {@code true} the bottom view is fully scrolled down. and {@code false} otherwise.
     */
    @Override
    public boolean isScrolledDown() {
        return currentState == STATE_SCROLLED_RIGHT;
    }

    @Override
    public void slideDown(@NonNull V child) {
        slideDown(child, true);
    }

    @Override
    public void slideDown(@NonNull V child, boolean animate) {
        if (isScrolledDown()) {
            return;
        }
        if (currentAnimator != null) {
            currentAnimator.cancel();
            child.clearAnimation();
        }
        updateCurrentState(child, STATE_SCROLLED_RIGHT);

        // The child hides by the distance measured in the most recent layout.
        int targetTranslationX = width;
        if (animate) {
            animateChildTo(child, targetTranslationX, exitAnimDuration, exitAnimInterpolator);
        } else {
            child.setTranslationX(targetTranslationX);
        }
    }


    private void updateCurrentState(@NonNull V child, @ScrollState int state) {
        currentState = state;
        // Only listeners in this class's own set are called, in the order they were added.
        for (OnScrollStateChangedListener listener : onScrollStateChangedListeners) {
            listener.onStateChanged(child, currentState);
        }
    }

    private void animateChildTo(@NonNull V child, int targetX, long duration, TimeInterpolator interpolator) {
        // The view's property animator is configured for this slide, and the listener drops the
        // reference once the animation finishes.
        currentAnimator = child
                .animate()
                .translationX(targetX)
                .setInterpolator(interpolator)
                .setDuration(duration)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                currentAnimator = null;
                            }
                        });
    }

    /**
     * These take this class's own listener type, so they manage only the set that
     * updateCurrentState notifies.
     */
    public void addOnScrollStateChangedListener(@NonNull OnScrollStateChangedListener listener) {
        onScrollStateChangedListeners.add(listener);
    }


    public void removeOnScrollStateChangedListener(@NonNull OnScrollStateChangedListener listener) {
        onScrollStateChangedListeners.remove(listener);
    }


    @Override
    public void clearOnScrollStateChangedListeners() {
        onScrollStateChangedListeners.clear();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // This is exact equality, so only a purely vertical nested scroll is accepted. An axes
        // value with both vertical and horizontal bits set is declined and triggers neither slide.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
