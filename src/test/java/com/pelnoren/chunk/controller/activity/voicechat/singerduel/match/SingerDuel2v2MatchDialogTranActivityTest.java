package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.VoiceRoomMatchStateMessage;
import com.pelnoren.chunk.app.tools.http.HttpRequestUtils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SingerDuel2v2MatchDialogTranActivityTest {

    /**
     * An invitee waits in Boris's 2v2 team; Boris starts matching (state 1), so the invitee's
     * team screen hands over to the matching screen and must not take back its accept (which
     * would leave the team Boris is matching with).
     */
    @Test
    public void anInviteeWhoseTeamStartsMatchingStaysInTheTeam() throws Exception {
        SignedInUser.signIn(2, false);
        BaseUserEntity boris = new BaseUserEntity(1, "Boris", "", 1, 1, 0, 0, 0, 0, 0, 0);
        SingerDuel2v2MatchDialogTranActivity.open(RuntimeEnvironment.getApplication(),
                new SingerDuelForInviteesEntity(1, "team-2v2-boris", 1, 0, 0L, boris));
        ActivityController<SingerDuel2v2MatchDialogTranActivity> team = AppStart.nextScreen(SingerDuel2v2MatchDialogTranActivity.class);

        VoiceRoomMatchStateMessage start = new VoiceRoomMatchStateMessage.Builder().setState(1).setStyleId(1)
                .setInviteId("team-2v2-boris").setInviteUserId(1).build();
        team.get().onNotify(null, 1223, start);
        ShadowLooper.idleMainLooper();
        assertEquals(SingerDuelMatchingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // every request the app sent has had its answer, so the server has seen it
        Field inFlight = HttpRequestUtils.class.getDeclaredField("apiBlockingQueue");
        inFlight.setAccessible(true);
        AppStart.waitFor(() -> {
            try {
                return ((Collection<?>) inFlight.get(null)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Map<String, String> cancel = AppServerStandIn.lastRequest("POST(DELETE) /v3/api/singerduel/invite/accept");
        assertNotEquals("team-2v2-boris", cancel == null ? null : cancel.get("inviteId"));
    }
}
