package com.pelnoren.chunk.app.widget.sing;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontalSlideBarViewTest {

    @Test
    public void measureKeepsTheValueThatWasSet() {
        HorizontalSlideBarView view = new HorizontalSlideBarView(RuntimeEnvironment.getApplication());
        view.setMax(100);
        for (int value = 1; value <= 100; value++) {
            view.setCurrent(value);
            view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            assertEquals(value, view.getCurrent());
        }
    }
}
