package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawLineViewTest {

    @Test
    public void endPointIsDrawnWhileStartPointIsAnimated() {
        // As if inflated with endPointRadius 4px and an animated start point; an attribute set
        // cannot be built here, as that needs an SDK jar that is fetched over the network.
        DrawLineView view = new DrawLineView(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(view, "mEndPointRadius", 4f);
        ReflectionHelpers.setField(view, "mPointAnimator", ValueAnimator.ofFloat(0f, 1f));
        view.appendAbsolutelyLine(0, 0, 30, 40);
        final List<float[]> circles = new ArrayList<>();

        view.onDraw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(new float[]{cx, cy, radius});
            }
        });

        assertEquals(1, circles.size());
        assertEquals(30f, circles.get(0)[0], 0f);
        assertEquals(4f, circles.get(0)[2], 0f);
    }
}
