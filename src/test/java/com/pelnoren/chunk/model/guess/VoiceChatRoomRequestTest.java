package com.pelnoren.chunk.model.guess;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Quick play of a draw-and-guess room finds no room, and creating one fails: the caller is told of the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceChatRoomRequestTest {

    @Test
    public void aFailedAutoCreatedRoomIsReportedToTheCaller() {
        VoiceChatRoomActivityTest.gameRoomUser();
        AppServerStandIn.failNext("/v3/api/room/members", 443010, "no room");
        AppServerStandIn.failNext("/v3/api/room", 443200, "cannot create");
        List<String> results = new ArrayList<>();

        new VoiceChatRoomRequest().requestEnterGuessVoiceChatRoom(RuntimeEnvironment.getApplication(), "", null, null, null,
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw, null, -1, true, null, null,
                new VoiceChatRoomRequest.RequestVoiceChatRoomCallback() {
                    @Override public void onRequestSucceed(VoiceChatRoomEntity room, VoiceChatRoomConfigEntity config) { results.add("entered"); }
                    @Override public void onRequestFailed(int errorCode, String errorMsg) { results.add("fail:" + errorCode); }
                    @Override public VoiceChatRoomGameResourceConfigEntity onProvideGameResourceConfig(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode) { return null; }
                    @Override public void onJumpToVoiceChatRoomResourcesDownloadPage() { results.add("download"); }
                });
        AppStart.waitFor(() -> !results.isEmpty());

        assertEquals(List.of("fail:443200"), results);
    }
}
