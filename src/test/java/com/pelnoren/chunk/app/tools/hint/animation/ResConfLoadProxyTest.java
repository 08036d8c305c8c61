package com.pelnoren.chunk.app.tools.hint.animation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ResConfLoadProxyTest {

    /** A config update whose answer comes after a garbage collection still calls the caller back. */
    @Test
    public void callbackFiresWhenGcRunsDuringCheck() throws Exception {
        AppServerStandIn.failNext("/api/config/decorations", 1, "down");
        Context context = RuntimeEnvironment.getApplication();
        AtomicBoolean called = new AtomicBoolean();
        // off the main thread the proxy starts the check at once; its answer waits on the main looper
        Thread start = new Thread(() -> new ResConfLoadProxy().getResConf(context, 1,
                ResConfManager.Internal.Type.MEDAL, info -> called.set(true), true, false));
        start.start();
        start.join();
        WeakReference<Object> probe = new WeakReference<>(new Object());
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
        }
        for (long end = System.currentTimeMillis() + 10_000; !called.get() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(called.get());
    }
}
