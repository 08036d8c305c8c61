/*
 * A NestedScrollView that passes every touch event it receives to one bound view, then scrolls on
 * that event itself. bindTouchEvent holds the view only weakly, so the binding does not keep it
 * alive. Before any binding, or after the view is collected, events reach only the scroll logic.
 */
package com.pelnoren.chunk.app.widget.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import java.lang.ref.WeakReference;

public class TouchEventNestedScrollView extends NestedScrollView {

    private WeakReference<View> mBindTouchEventView;
    public TouchEventNestedScrollView(Context context) {
        super(context);
    }

    public TouchEventNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The WeakReference may be null because nothing is bound yet, or it may return null
        // because the view was collected. Either case skips the forwarding.
        View view = mBindTouchEventView == null ? null : mBindTouchEventView.get();
        if(view !=null){
            // The bound view's return value is ignored. Only the superclass result decides whether
            // this event counts as consumed.
            view.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void bindTouchEvent(View view){
        mBindTouchEventView = new WeakReference<>(view);
    }

}
