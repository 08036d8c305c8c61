package com.pelnoren.chunk.app.im;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** After a reset (another account logs in), the released instance no longer hears the IM SDK's events. */
@RunWith(RobolectricTestRunner.class)
public class IMManagerPartyTest {

    @Test
    public void resetUnhooksTheOldInstanceFromTheImSdk() throws Exception {
        SignedInUser.signIn(1001, true);
        IMManagerParty old = IMManagerParty.instance();

        IMManagerParty.reset(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        V2TIMManager sdk = V2TIMManager.getInstance();
        assertFalse(((List<?>) field(sdk, "sdkListeners")).contains(field(old, "v2TIMSDKListener")));
        assertFalse(((List<?>) field(sdk, "groupListeners")).contains(field(old, "v2TIMGroupListener")));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
