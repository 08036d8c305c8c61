package com.mc.modelkit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.mc.modelkit.entity.MCModelAnimator;
import com.mc.modelkit.entity.MCModelElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** After a detach with auto release and a new attach, a load still reaches the render thread. */
@RunWith(RobolectricTestRunner.class)
public class MCModelRenderViewTest {

    private static boolean load(MCModelRenderView view) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.loadModel(null, new MCModelRenderView.ModelLoadCallback() {
            @Override
            public void onLoadFailed() {
                done.countDown();
            }

            @Override
            public void onLoadSucceed(Map<String, ? extends MCModelElement> elements, Map<String, MCModelAnimator> animators) {
                done.countDown();
            }
        });
        return done.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void loadAfterReattachRuns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        MCModelRenderView view = new MCModelRenderView(activity);
        root.addView(view);
        assertTrue(load(view));

        root.removeView(view);
        Thread.sleep(500);
        root.addView(view);

        assertTrue(load(view));
    }
}
