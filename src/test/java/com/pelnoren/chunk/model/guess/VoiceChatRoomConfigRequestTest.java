package com.pelnoren.chunk.model.guess;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The room config request fails once; a retry made from the failure callback sends a new request and gets its answer. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatRoomConfigRequestTest {

    @Test
    public void aRetryFromTheFailureCallbackGetsTheNewAnswer() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.failNext("/v3/api/room/config", 500001, "busy");
        List<String> results = new ArrayList<>();

        new VoiceChatRoomConfigRequest().requestVoiceChatRoomConfig(RuntimeEnvironment.getApplication(), null,
                new VoiceChatRoomConfigRequest.VoiceChatRoomConfigRequestCallback() {
                    @Override public void onRequestSucceed(VoiceChatRoomConfigEntity entity) { results.add("config"); }
                    @Override public void onRequestFailed(int err, String msg) {
                        results.add("fail:" + err);
                        new VoiceChatRoomConfigRequest().requestVoiceChatRoomConfig(RuntimeEnvironment.getApplication(), null,
                                new VoiceChatRoomConfigRequest.VoiceChatRoomConfigRequestCallback() {
                                    @Override public void onRequestSucceed(VoiceChatRoomConfigEntity entity) { results.add("retry:config"); }
                                    @Override public void onRequestFailed(int err, String msg) { results.add("retry:fail:" + err); }
                                });
                    }
                });
        AppStart.waitFor(() -> results.size() >= 2);

        assertEquals(List.of("fail:500001", "retry:config"), results);
    }
}
