/*
 * Stops ancestors from intercepting touches while its pager adapter has more than one page, then
 * defers to the superclass intercept logic.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

/**
 * 页面多于一个时，禁止父布局拦截触摸事件
 */
public class AlwaysTouchViewPager extends BaseViewPager {
    public AlwaysTouchViewPager(@NonNull Context context) {
        super(context);
    }

    public AlwaysTouchViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            if (adapter.getCount() > 1) {
                ViewParent viewParent = getParent();
                if (viewParent != null) {
                    // Repeated on each intercept pass, because the framework clears the flag when
                    // a gesture starts. With a single page or no adapter, the parent keeps
                    // control.
                    viewParent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
