package com.pelnoren.chunk.controller.activity.room.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NormalRoomRtcManagerTest {

    private static RtcCallback recording(List<String> events) {
        return (RtcCallback) Proxy.newProxyInstance(NormalRoomRtcManagerTest.class.getClassLoader(),
                new Class<?>[]{RtcCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onConnected") || method.getName().equals("onDisconnected")) {
                        events.add(method.getName());
                    }
                    return null;
                });
    }

    /**
     * One duet ends and the next begins before the room's real-time audio has been left: the new
     * connection is made once the old room is left, and its callback hears it connected, never
     * disconnected.
     */
    @Test
    public void aConnectRightAfterADisconnectEntersTheRoomAgainOnceItIsLeft() {
        NormalRoomRtcManager manager = new NormalRoomRtcManager();
        manager.configuration(RuntimeEnvironment.getApplication(), "1", "room1001");
        List<String> first = new ArrayList<>();
        manager.connect(1400000000, "sig", recording(first));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onConnected"), first);

        manager.disconnect();
        List<String> next = new ArrayList<>();
        manager.connect(1400000000, "sig", recording(next));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onConnected"), next);
        assertEquals(List.of("onConnected"), first);

        manager.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onConnected", "onDisconnected"), next);
    }
}
