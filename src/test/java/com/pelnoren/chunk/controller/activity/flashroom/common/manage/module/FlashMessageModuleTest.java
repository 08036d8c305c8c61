package com.pelnoren.chunk.controller.activity.flashroom.common.manage.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.party.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A flash room's IM group: joined when the room is entered, quit when it is left. */
@RunWith(RobolectricTestRunner.class)
public class FlashMessageModuleTest {

    @Test
    public void roomLeftWhileItsGroupIsJoiningIsJoinedWhenEnteredAgain() {
        SignedInUser.signIn(7, true);
        List<String> joined = new ArrayList<>();
        FlashMessageModule module = new FlashMessageModule("FlashDuet", RoomConfig.RoomTypeEnum.FlashDuet);
        module.subscribeInnerModule(new FlashMessageModule.InnerModuleSubscriber() {
            @Override
            public void onReceivedIMGroupRecycled(String roomId) {
            }

            @Override
            public void onJoinRoomSucceed(String roomId) {
                joined.add(roomId);
            }

            @Override
            public void onJoinRoomFailed(String roomId) {
                joined.add("failed " + roomId);
            }

            @Override
            public void onReconnected(String roomId) {
            }

            @Override
            public void onDisconnected(String roomId) {
            }

            @Override
            public void onUserOffline() {
            }
        });

        // the room is left before its group's join has answered, then entered again
        module.join("duet7", "duetGroup7", false, null);
        module.quit("duet7", null);
        shadowOf(Looper.getMainLooper()).idle();
        module.join("duet7", "duetGroup7", false, null);
        AppStart.waitFor(() -> !joined.isEmpty());

        assertEquals(List.of("duet7"), joined);
        module.quit("duet7", null);
    }
}
