package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.Reference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrtcListenerCallbackHandlerTest {

    @Test
    public void aRoomSwitchReportsItsResultAsASwitch() {
        List<String> calls = new ArrayList<>();
        TrtcCallback callback = (TrtcCallback) Proxy.newProxyInstance(TrtcCallback.class.getClassLoader(),
                new Class<?>[]{TrtcCallback.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        TrtcListener listener = new TrtcListener(TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()), callback, Looper.getMainLooper(), null);

        listener.onSwitchRoom(0, "");
        listener.onSwitchRoom(-3318, "invalid room id");
        ShadowLooper.idleMainLooper();
        // the handler holds its callback weakly, as the room module's field keeps it
        Reference.reachabilityFence(callback);

        assertEquals(List.of("onSwitchRoom", "onSwitchRoomFailed"), calls);
    }
}
