/*
 * A ListView that keeps touches for itself and can cap its own height. Every dispatched event asks
 * the parent chain not to intercept, so an enclosing scroll container cannot take over a drag that
 * starts here. An optional max height from a layout attribute turns the height spec into AT_MOST
 * that value.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;

import com.pelnoren.party.R;

public class ClawDollChatListView extends ListView {

    /**
     * 0 means no cap. getLayoutDimension returns negative constants for match_parent and
     * wrap_content, so those also leave the height uncapped.
     */
    private int mMaxHeight = 0;

    public ClawDollChatListView(Context context) {
        this(context, null);
    }

    public ClawDollChatListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClawDollChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public ClawDollChatListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        // Sent for every event of every gesture, not only ACTION_DOWN.
        parent.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClawDollChatListView);
            if (a != null) {
                // 最大高度
                mMaxHeight = a.getLayoutDimension(R.styleable.ClawDollChatListView_clawDollChatListView_maxHeight, mMaxHeight);
                a.recycle();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            // Replaces the parent's spec entirely, even an EXACTLY one, so the list is at most
            // mMaxHeight tall and shorter when its content is.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
