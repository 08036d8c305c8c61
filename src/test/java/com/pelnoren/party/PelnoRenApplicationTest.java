package com.pelnoren.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.InitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application that the manifest names is created and its main-process start runs: callers get
 * the application context, and the start gate stays shut until the permission step has checked the
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class PelnoRenApplicationTest {

    @Test
    public void manifestApplicationStartsInMainProcess() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof PelnoRenApplication);
        assertNotNull(BaseApplication.getContext());
        assertEquals(InitType.None, BaseApplication.getInitType());
    }
}
