package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImmersionTipViewTest {

    @Test
    public void upwardSwipeBeforeFirstShowIsConsumed() {
        ImmersionTipView view = new ImmersionTipView(RuntimeEnvironment.getApplication());
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 200f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 0f, 0);

        view.onTouchEvent(down);

        assertTrue(view.onTouchEvent(up));
    }
}
