package com.pelnoren.party;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.chunk.app.tools.http.HttpRequestUtils;
import com.pelnoren.chunk.app.utils.ActivityStack;

import java.lang.reflect.Field;

/**
 * The manifest's application as the tests' host runs it. Robolectric ends each test with
 * onTerminate, which a device never calls; the app's onTerminate then ends the process, which here
 * is the JVM that runs every test. This ends the application as that does, short of the exit, so
 * that the next test starts the app again as a new process would.
 */
public class TestPelnoRenApplication extends PelnoRenApplication {

    @Override
    public void onTerminate() {
        ActivityStack.destroy(this);
        HttpClientEx.shutdownHttpClient();
        HttpRequestUtils.clearBlockingQueue();
        try {
            Field appContext = BaseApplication.class.getDeclaredField("appContext");
            appContext.setAccessible(true);
            appContext.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
