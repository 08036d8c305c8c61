package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

/**
 * Shows its children one at a time in a loop, each turning over (folding flat) as the next one
 * turns up.
 */
public class LoopOverturnLayout extends ViewFlipper {

    private static final int FLIP_INTERVAL_MILLIS = 3000;
    private static final long TURN_DURATION_MILLIS = 400;

    public LoopOverturnLayout(Context context) {
        this(context, null);
    }

    public LoopOverturnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL_MILLIS);
        setInAnimation(turn(0f, 1f));
        setOutAnimation(turn(1f, 0f));
    }

    private static Animation turn(float from, float to) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1f, 1f, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(TURN_DURATION_MILLIS);
        return set;
    }

    /**
     * Adds a child (taken from any parent it has); from the second one on they take turns.
     */
    public void addChild(View child) {
        if (child == null) {
            return;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        addView(child);
        if (getChildCount() > 1 && !isFlipping()) {
            startFlipping();
        }
    }

    public void clearChildren() {
        stopFlipping();
        removeAllViews();
    }
}
