package com.mc.camera2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** pause freezes the timeline of a running renderer. */
@RunWith(RobolectricTestRunner.class)
public class FrameRendererTest {

    @Test
    public void pauseFreezesRunningTimeline() {
        FrameRenderer renderer = new FrameRenderer(new FrameRenderer.RenderConfig());
        renderer.start();
        renderer.pause();
        assertTrue(renderer._frozen);
    }
}
