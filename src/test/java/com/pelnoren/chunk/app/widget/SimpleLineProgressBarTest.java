package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleLineProgressBarTest {

    @Test
    public void wrapContentBarTakesTheAvailableWidth() {
        SimpleLineProgressBar bar = new SimpleLineProgressBar(RuntimeEnvironment.getApplication());

        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(500, bar.getMeasuredWidth());
    }
}
