package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose touches can be switched off: then it neither scrolls nor lets its items take
 * the touch, which goes to the views behind it.
 */
public class TouchEnableRecyclerView extends RecyclerView {

    private boolean mTouchEnabled = true;

    public TouchEnableRecyclerView(Context context) {
        super(context);
    }

    public TouchEnableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mTouchEnabled && super.dispatchTouchEvent(ev);
    }
}
