package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialsProgressViewTest {

    @Test
    public void dragReportsTouchEndWithReachedProgress() {
        DialsProgressView view = new DialsProgressView(RuntimeEnvironment.getApplication());
        // Default dials: first dial at x = 3, one dial every 4 px for a 406 px wide view.
        view.layout(0, 0, 406, 40);
        final List<Integer> ends = new ArrayList<>();
        view.setSeekListener(new DialsProgressView.OnSeekListener() {
            @Override
            public void onTouchStart(int currProgress) {
            }

            @Override
            public void onTouching(int currProgress) {
            }

            @Override
            public void onTouchEnd(int currProgress) {
                ends.add(currProgress);
            }
        });

        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 3, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 43, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 43, 20, 0));

        assertEquals(10, view.getProgress());
        assertEquals(1, ends.size());
        assertEquals(10, (int) ends.get(0));
    }
}
