package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TuneVolumeSeekBarTest {

    @Test
    public void cancelledDragFinishesTheTouch() {
        TuneVolumeSeekBar bar = new TuneVolumeSeekBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 480, 100);
        final boolean[] finished = {false};
        bar.setTouchingLocationListener(new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar view, int x, int progress) {
            }

            @Override
            public void onTouchingFinished() {
                finished[0] = true;
            }
        });
        long now = SystemClock.uptimeMillis();

        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 50f, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, 100f, 50f, 0));

        assertTrue(finished[0]);
    }
}
