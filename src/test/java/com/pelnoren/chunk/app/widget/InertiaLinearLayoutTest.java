package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InertiaLinearLayoutTest {

    @Test
    public void dragScrollsContentOfPartlyVisibleLayout() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        InertiaLinearLayout view = new InertiaLinearLayout(RuntimeEnvironment.getApplication());
        parent.addView(view);
        parent.layout(0, 0, 100, 100);
        // 300 px tall, of which the parent shows the top 100 px: up to 200 px can be scrolled.
        view.layout(0, 0, 100, 300);
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 90, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 40, 0));

        assertEquals(50 - slop, view.getScrollY());
    }
}
