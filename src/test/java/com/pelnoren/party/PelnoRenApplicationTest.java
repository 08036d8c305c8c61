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
 * The application that the manifest names is created and its main-process start runs: the start
 * gate opens and callers get the application context.
 */
@RunWith(RobolectricTestRunner.class)
public class PelnoRenApplicationTest {

    @Test
    public void manifestApplicationStartsInMainProcess() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof PelnoRenApplication);
        assertNotNull(BaseApplication.getContext());
        assertEquals(InitType.OK, BaseApplication.getInitType());
    }
}
