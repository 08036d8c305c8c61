package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatRoomRtcModuleTest {

    /**
     * A listener joins room A, takes a seat there (anchor, switched in place) and then moves to
     * room B as audience: the SDK holds the anchor role, which a room switch keeps, so the move
     * must leave and join B again as audience (a second join).
     */
    @Test
    public void aMoveAfterTakingASeatInPlaceJoinsTheNewRoomAsAudience() {
        List<String> joins = new ArrayList<>();
        RtcRoomInfoRequestListener info = (RtcRoomInfoRequestListener) Proxy.newProxyInstance(
                RtcRoomInfoRequestListener.class.getClassLoader(), new Class<?>[]{RtcRoomInfoRequestListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onInitSuccess")) joins.add("join");
                    return method.getReturnType() == String.class ? "" : null;
                });
        RtcCallback callback = (RtcCallback) Proxy.newProxyInstance(RtcCallback.class.getClassLoader(),
                new Class<?>[]{RtcCallback.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        VoiceChatRoomRtcModule rtc = new VoiceChatRoomRtcModule(false, info);
        rtc.configuration(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), "7", 1400000000, "sig", 0);

        rtc.connect("A", false, callback);
        ShadowLooper.idleMainLooper();
        rtc.connect("A", true, callback);
        rtc.connect("B", false, callback);
        ShadowLooper.idleMainLooper();
        rtc.disconnect(false);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("join", "join"), joins);
    }
}
