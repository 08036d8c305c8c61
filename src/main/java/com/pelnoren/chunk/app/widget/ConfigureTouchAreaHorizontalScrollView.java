/*
 * A horizontal scroller that ignores gestures starting in configurable edge strips. Four insets
 * read from layout attributes mark out an inner rectangle. An ACTION_DOWN outside it makes both
 * onInterceptTouchEvent and onTouchEvent return false, so the view neither takes the gesture from
 * its children nor consumes it, and the touch passes on to whatever lies beneath. Every event
 * other than ACTION_DOWN goes straight to the normal scrolling code.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.pelnoren.party.R;

/**
 * 水平滑动容器
 */
public class ConfigureTouchAreaHorizontalScrollView extends HorizontalScrollView {

    /**
     * Insets in px; each is 0 when its attribute is absent or no attributes were given.
     */
    private int mUnTouchablePaddingTop;
    private int mUnTouchablePaddingBottom;
    private int mUnTouchablePaddingLeft;
    private int mUnTouchablePaddingRight;

    public ConfigureTouchAreaHorizontalScrollView(Context context) {
        this(context, null, 0);
    }

    public ConfigureTouchAreaHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigureTouchAreaHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigureTouchAreaHorizontalScrollView);
            if (a != null) {
                mUnTouchablePaddingTop = a.getDimensionPixelSize(R.styleable.ConfigureTouchAreaHorizontalScrollView_configureTouchAreaHorizontalScrollView_unTouchablePaddingTop, 0);
                mUnTouchablePaddingBottom = a.getDimensionPixelSize(R.styleable.ConfigureTouchAreaHorizontalScrollView_configureTouchAreaHorizontalScrollView_unTouchablePaddingBottom, 0);
                mUnTouchablePaddingLeft = a.getDimensionPixelSize(R.styleable.ConfigureTouchAreaHorizontalScrollView_configureTouchAreaHorizontalScrollView_unTouchablePaddingLeft, 0);
                mUnTouchablePaddingRight = a.getDimensionPixelSize(R.styleable.ConfigureTouchAreaHorizontalScrollView_configureTouchAreaHorizontalScrollView_unTouchablePaddingRight, 0);
                a.recycle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float y = ev.getY();
            // The left and right bounds are strict, the top and bottom inclusive: with width 300
            // and 20 px side insets, x must lie strictly between 20 and 280, while y exactly at
            // the top inset passes.
            if (x > mUnTouchablePaddingLeft && x < getWidth() - mUnTouchablePaddingRight && y >= mUnTouchablePaddingTop && y <= getHeight() - mUnTouchablePaddingBottom) {
                return super.onTouchEvent(ev);
            }
        } else {
            return super.onTouchEvent(ev);
        }
        // Returning false for ACTION_DOWN means this view gets no later events of that gesture, so
        // a drag starting in a strip never scrolls it.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float y = ev.getY();
            // The same test as onTouchEvent; because a down in a strip is not intercepted,
            // children still receive it.
            if (x > mUnTouchablePaddingLeft && x < getWidth() - mUnTouchablePaddingRight && y >= mUnTouchablePaddingTop && y <= getHeight() - mUnTouchablePaddingBottom) {
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
}
