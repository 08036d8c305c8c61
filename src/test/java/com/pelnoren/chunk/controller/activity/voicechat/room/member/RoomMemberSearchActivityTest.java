package com.pelnoren.chunk.controller.activity.voicechat.room.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The seat-invite member search of a voice-chat room: a failed search, retried, is searched again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoomMemberSearchActivityTest {

    /**
     * The search for "ann" fails; the user clears the box and taps the failed page to retry: the
     * search for "ann" is made again and its member is listed, not a loading page left for ever.
     */
    @Test
    public void aFailedSearchRetriedAfterTheBoxIsClearedSearchesAgain() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoomMemberSearchActivity.class).putExtra("room_id", "2001");
        RoomMemberSearchActivity screen = Robolectric.buildActivity(RoomMemberSearchActivity.class, open).setup().get();
        StateFrameLayout state = screen.findViewById(R.id.stateFrameLayout);

        AppServerStandIn.failNext("/v3/api/room/members", 1, "busy");
        ((EditText) screen.findViewById(R.id.edSearch)).setText("ann");
        VoiceChatRoomActivityTest.tap(screen.findViewById(R.id.tvSearch));
        AppStart.waitFor(() -> state.getState() == StateFrameLayout.STATE.FAIL);
        assertEquals(StateFrameLayout.STATE.FAIL, state.getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VoiceChatRoomActivityTest.tap(screen.findViewById(R.id.ivClear));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) screen.findViewById(R.id.edSearch)).getText().toString());

        AppServerStandIn.answerNext("/v3/api/room/members", "{\"pageCount\":20,\"watchUsers\":[{\"user\":"
                + "{\"userId\":7,\"nickname\":\"Ann\",\"gender\":1,\"level\":1,\"portrait\":\"\"}}]}");
        VoiceChatRoomActivityTest.tap(state.getFailedView());
        AppStart.waitFor(() -> state.getState() == StateFrameLayout.STATE.SUCCESS, 5_000);
        assertEquals(StateFrameLayout.STATE.SUCCESS, state.getState());
        assertEquals("ann", AppServerStandIn.lastRequest("/v3/api/room/members").get("keyword"));
        assertTrue(AppStart.textsOf(screen.findViewById(R.id.refreshRecyclerView)).contains("Ann"));
    }
}
