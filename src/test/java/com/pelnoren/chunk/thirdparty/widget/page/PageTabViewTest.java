package com.pelnoren.chunk.thirdparty.widget.page;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A tap on the left edge, outside every tab, keeps the current tab and tells the listener nothing. */
@RunWith(RobolectricTestRunner.class)
public class PageTabViewTest {

    @Test
    public void tapOnEdgeKeepsCurrentTab() {
        PageTabView view = new PageTabView(RuntimeEnvironment.getApplication(), null);
        view.setTabView(new String[]{"week", "total"});
        view.layout(0, 0, 300, 50);
        List<Integer> selected = new ArrayList<>();
        view.setOnCheckedChangeListener(selected::add);

        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 10f, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 10f, 0));

        assertEquals(0, view.getCurrentIndex());
        assertEquals(0, selected.size());
    }
}
