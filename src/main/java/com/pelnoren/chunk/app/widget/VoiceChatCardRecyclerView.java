/*
 * Extends the touch-enabled list with two fading-edge controls: the left edge can be switched off
 * and the bottom edge never fades. When its height changes, it scrolls its content by that change
 * so the items near the bottom keep their place on screen.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VoiceChatCardRecyclerView extends TouchEnableRecyclerView {
    public VoiceChatCardRecyclerView(Context context) {
        super(context);
    }

    public VoiceChatCardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults to true, so the superclass's left fade applies until this is switched off.
     */
    private boolean hasLeftFadingEdgeStrength = true;

    @Override
    protected float getLeftFadingEdgeStrength() {
        if (!hasLeftFadingEdgeStrength) {
            return 0f;
        }
        return super.getLeftFadingEdgeStrength();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }

    public void setHasLeftFadingEdgeStrength(boolean hasLeftFadingEdgeStrength) {
        this.hasLeftFadingEdgeStrength = hasLeftFadingEdgeStrength;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // post defers the scroll until after the layout for the new size. Shrinking from 800 to
        // 500 scrolls down by 300. Growing from 500 to 800 scrolls by -300 (up), but only while
        // more content lies below.
        if (oldh > h) {
            post(() -> {
                smoothScrollBy(0, (oldh - h));
            });
        } else {
            if (canScrollVertically(1)) {
                post(() -> {
                    smoothScrollBy(0, (oldh - h));
                });
            }
        }
    }
}
