package com.pelnoren.chunk.controller.activity.groom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoldenMelodyRoomActivityTest {

    @Test
    public void styleChosenOnTheHomeOpensTheModeSelectionWithThatStylesMatchability() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Application app = RuntimeEnvironment.getApplication();
        GoldenMelodyHomeStyleEntity style = new GoldenMelodyHomeStyleEntity(new JSONObject()
                .put("styleId", 3).put("name", "Classics").put("isMatchable", 0));

        GoldenMelodyRoomActivity.intoRoom(app, style);
        Intent next = shadowOf(app).getNextStartedActivity();
        GoldenMelodyRoomActivity activity = Robolectric.buildActivity(GoldenMelodyRoomActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        // a style that cannot be matched dims the random match button of the mode selection
        assertEquals(0.5f, activity.findViewById(R.id.goldenMelodyRoomAct_btv_randomMatch).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.goldenMelodyRoomAct_btv_teamFight).getAlpha(), 0f);
    }

    /** Team fight from the mode selection: the team page's invite row gets the other share icons after the party icon. */
    @Test
    public void teamFightShowsTheInviteFlavoursAfterThePartyIcon() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Application app = RuntimeEnvironment.getApplication();
        AppServerStandIn.answerNext("/api/grab/pk", "{\"roomId\":\"88\",\"groupId\":\"grab88\",\"memberNum\":1,"
                + "\"style\":{\"styleId\":3,\"name\":\"Classics\"},\"owner\":{\"userId\":1},\"members\":[],"
                + "\"reviewOptions\":{\"rateHeadset\":44100,\"rateLaudsperker\":44100},\"streamConfig\":{}}");
        GoldenMelodyRoomActivity.intoRoom(app, new GoldenMelodyHomeStyleEntity(new JSONObject()
                .put("styleId", 3).put("name", "Classics").put("isMatchable", 1)));
        ActivityController<GoldenMelodyRoomActivity> room = Robolectric.buildActivity(GoldenMelodyRoomActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        GoldenMelodyRoomActivity activity = room.get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.goldenMelodyRoomAct_btv_teamFight).performClick();
        AppStart.waitFor(() -> activity.findViewById(R.id.goldenMelodyRoomAct_iv_moreInviteFlavours) != null
                && ((ViewGroup) activity.findViewById(R.id.goldenMelodyRoomAct_ll_inviteMemberFlavour)).getChildCount() > 1);

        ViewGroup flavours = activity.findViewById(R.id.goldenMelodyRoomAct_ll_inviteMemberFlavour);
        assertEquals(R.id.goldenMelodyRoomAct_iv_inviteByParty, flavours.getChildAt(0).getId());
        assertTrue(flavours.getChildCount() > 2);
        // the user leaves the team's room
        room.pause().stop().destroy();
        AppStart.waitFor(() -> false, 5_000);
    }
}
