package com.pelnoren.chunk.controller.activity.flashroom.duet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomRoomDestroyMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.flashroom.back.FlashCarouselMiddleActivity;
import com.pelnoren.chunk.controller.activity.flashroom.result.FlashDuetResultActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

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
        ActivityController<FlashDuetRoomActivity> room = AppStart.nextScreen(FlashDuetRoomActivity.class);
        FlashDuetRoomActivity activity = room.get();

        // joined: its IM group and audio room connected (its stream pushed), the room syncs itself from the server
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("GET /v3/api/flashduet/room") != null
                && roomId.equals(AppServerStandIn.lastRequest("GET /v3/api/flashduet/room").get("roomId")));
        assertFalse(AppStart.shownDialogTexts().contains(activity.getString(R.string.flash_duet_room_player_push_stream_fail)));
        assertEquals(roomId, AppServerStandIn.lastRequest("GET /v3/api/flashduet/room").get("roomId"));
        assertEquals("Me", textIn(activity.findViewById(R.id.flashDuetActivity_nv_selfNickname)));
        assertEquals("Ann", textIn(activity.findViewById(R.id.flashDuetActivity_nv_anotherNickname)));
        room.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theRoomsEndShowsBothSingersTheSongsFollowAndBackWithItsCountdown() throws Exception {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        int me = BaseUserConfig.ins().getUserIdInt();
        String roomId = "duet" + me;
        AppServerStandIn.answerNext("/v3/api/flashduet/room", new JSONObject().put("roomId", roomId).put("playMode", "countdown")
                .put("config", new JSONObject().put("imGroupId", "duetGroup2").put("trtcRoomId", "duetRtc2"))
                .put("beat", new JSONObject().put("beatId", 1001).put("beatName", "Moon River"))
                .put("members", new JSONArray().put(member(me, "Me", 1)).put(member(me + 100, "Ann", 0))).toString());
        new EnterRoomUtils(home).enterRoom(roomId, RoomConfig.RoomTypeEnum.FlashDuet);
        ActivityController<FlashDuetRoomActivity> room = AppStart.nextScreen(FlashDuetRoomActivity.class);
        AppStart.waitFor(() -> "Ann".equals(textIn(room.get().findViewById(R.id.flashDuetActivity_nv_anotherNickname))));

        // the countdown ends the duet: the server destroys the room with its result, two songs sung
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("duetGroup2", roomId, "flashduetRoom", FlashDuetRoomRoomDestroyMessage.ACTION, new JSONObject()
                .put("playMode", "countdown").put("destroyReason", "countdownEnd").put("leaveUserId", 0).put("destroyTime", now + 30000)
                .put("roomId", roomId).put("result", new JSONObject().put("duration", 130000).put("singBeatNum", 2).put("singBeats", new JSONArray()
                        .put(new JSONObject().put("beatId", 1001).put("beatName", "Moon River").put("singers", new JSONArray().put("Andy")))
                        .put(new JSONObject().put("beatId", 1002).put("beatName", "Yesterday").put("singers", new JSONArray().put("Beatles"))))));
        FlashDuetResultActivity result = AppStart.nextScreen(FlashDuetResultActivity.class).get();
        View page = result.getWindow().getDecorView();
        TextView back = result.findViewById(R.id.btvFlashDuetResultBack);
        BooleanSupplier countingDown = () -> IntStream.rangeClosed(1, 30)
                .anyMatch(left -> back.getText().toString().equals(result.getString(R.string.room_time_formatter, left)));
        AppStart.waitFor(countingDown);
        assertTrue(countingDown.getAsBoolean());

        // both singers with their avatars, the songs, follow and back counting down, all on the screen
        assertEquals("Me", textIn(result.findViewById(R.id.btvFlashDuetResultLeftNickName)));
        assertEquals("Ann", textIn(result.findViewById(R.id.btvFlashDuetResultRightNickName)));
        for (String text : new String[]{"Me", "Ann", "Moon River", "Yesterday", back.getText().toString(),
                result.getString(R.string.flash_duet_result_follow_her_for_play)}) {
            assertTrue(text, AppStart.showsWhole(page, text));
        }
        for (int id : new int[]{R.id.civFlashDuetResultLeftAvatar, R.id.civFlashDuetResultRightAvatar}) {
            assertTrue(result.findViewById(id).isShown() && result.findViewById(id).getHeight() > 0);
        }
        // back leaves for the flash hall
        result.findViewById(R.id.llFlashDuetResultBack).performClick();
        AppStart.nextScreen(FlashCarouselMiddleActivity.class);
        assertTrue(result.isFinishing());
        room.pause().stop().destroy();
    }
}
