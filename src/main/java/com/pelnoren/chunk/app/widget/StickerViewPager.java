/*
 * A ViewPager whose paging can be switched off with setTouchEnabled. While off, it takes every
 * touch gesture from its children, declines to handle it, and reports that it cannot scroll in any
 * direction.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class StickerViewPager extends ViewPager {
    /**触摸事件是否打开**/
    private boolean touchEnabled = true;

    public StickerViewPager(Context context) {
        super(context);
    }

    public StickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Returning true while disabled routes the gesture to onTouchEvent, which then returns
            // false, so neither the pager nor its children act on it.
            if (!touchEnabled || super.onInterceptTouchEvent(event)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        // Reached only when the ViewPager's own interception threw; the exception is dropped and
        // treated as not intercepting.
        return false;
    }

    /**
     * 处理子view的垂直方向的滑动
     *
     * @param direction
     * @return
     */
        @Override
        public boolean canScrollVertically(int direction) {
            // While disabled this returns false, so parents and nested scrolling views see no
            // scrollable content.
            return touchEnabled?super.canScrollVertically(direction):touchEnabled;
        }

        @Override
        public boolean canScrollHorizontally(int direction) {
            return touchEnabled?super.canScrollHorizontally(direction):touchEnabled;
        }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled?super.onTouchEvent(event):touchEnabled;
    }

    /***
     * 关闭或打开触摸滑动功能
     *
     * @param enabled
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }
}
