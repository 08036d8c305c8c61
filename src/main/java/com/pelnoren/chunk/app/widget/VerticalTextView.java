package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.pelnoren.chunk.app.base.BaseTextView;

/**
 * Shows its texts one at a time, each sliding up out of sight as the next slides in.
 */
public class VerticalTextView extends ViewFlipper {

    private static final int FLIP_INTERVAL_MILLIS = 3000;
    private static final long SLIDE_DURATION_MILLIS = 500;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL_MILLIS);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_DURATION_MILLIS);
        return animation;
    }

    /**
     * Adds a line of text; from the second one on the texts take turns.
     */
    public void addText(CharSequence text) {
        BaseTextView textView = new BaseTextView(getContext());
        textView.setText(text);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (getChildCount() > 1 && !isFlipping()) {
            startFlipping();
        }
    }

    public void clearChildren() {
        stopFlipping();
        removeAllViews();
    }
}
