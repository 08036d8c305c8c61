package com.pelnoren.chunk.controller.activity.flashroom.duet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FlashDuetRoomActivityTest {

    private static JSONObject member(int userId, String nickname, int isMainMic) throws Exception {
        return new JSONObject().put("userId", userId).put("nickname", nickname).put("portrait", "")
                .put("state", 1).put("isMainMic", isMainMic);
    }

    /** The text a user reads in a view: its own, or that of the first text view inside it. */
    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void enteredDuetRoomIsJoinedPushesItsStreamAndShowsBothSingersOnTheirSides() throws Exception {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        int me = BaseUserConfig.ins().getUserIdInt();
        String roomId = "duet" + me;
        AppServerStandIn.answerNext("/v3/api/flashduet/room", new JSONObject().put("roomId", roomId).put("playMode", "countdown")
                .put("config", new JSONObject().put("imGroupId", "duetGroup1").put("trtcRoomId", "duetRtc1"))
                .put("beat", new JSONObject().put("beatId", 1001).put("beatName", "Moon River"))
                .put("members", new JSONArray().put(member(me, "Me", 1)).put(member(2, "Ann", 0))).toString());
        new EnterRoomUtils(home).enterRoom(roomId, RoomConfig.RoomTypeEnum.FlashDuet);
        FlashDuetRoomActivity activity = AppStart.nextScreen(FlashDuetRoomActivity.class).get();

        // joined: its IM group and audio room connected (its stream pushed), the room syncs itself from the server
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("GET /v3/api/flashduet/room") != null
                && roomId.equals(AppServerStandIn.lastRequest("GET /v3/api/flashduet/room").get("roomId")));
        assertFalse(AppStart.shownDialogTexts().contains(activity.getString(R.string.flash_duet_room_player_push_stream_fail)));
        assertEquals(roomId, AppServerStandIn.lastRequest("GET /v3/api/flashduet/room").get("roomId"));
        assertEquals("Me", textIn(activity.findViewById(R.id.flashDuetActivity_nv_selfNickname)));
        assertEquals("Ann", textIn(activity.findViewById(R.id.flashDuetActivity_nv_anotherNickname)));
    }
}
