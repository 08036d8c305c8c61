/*
 * Stops ancestors from intercepting touches while its adapter holds more than one item, then
 * leaves the decision to RecyclerView's own intercept logic.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 条目多于一个时，禁止父布局拦截触摸事件
 */
public class AlwaysTouchRecyclerView extends RecyclerView {
    public AlwaysTouchRecyclerView(Context context) {
        super(context);
    }

    public AlwaysTouchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter.getItemCount() > 1) {
                ViewParent viewParent = getParent();
                if (viewParent != null) {
                    // Asked again on every intercept pass, because the framework clears this
                    // request when a new gesture starts. With zero or one item the parent can
                    // still intercept.
                    viewParent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
