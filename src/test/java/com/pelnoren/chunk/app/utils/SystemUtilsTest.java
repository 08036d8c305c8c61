package com.pelnoren.chunk.app.utils;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    @Test
    public void currentVersionIsNotBelowAnOlderMinimum() {
        // 3.6.0 against 2.9.0: the first segment already decides.
        assertFalse(SystemUtils.isAppVersionMinThan("2.9.0"));
    }
}
