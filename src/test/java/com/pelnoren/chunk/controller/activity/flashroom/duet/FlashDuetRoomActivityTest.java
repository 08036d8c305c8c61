package com.pelnoren.chunk.controller.activity.flashroom.duet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void openedDuetRoomIsJoinedAndShowsBothSingersOnTheirSides() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Application app = RuntimeEnvironment.getApplication();
        FlashDuetRoomEntity room = new FlashDuetRoomEntity(new JSONObject().put("roomId", "duet1").put("playMode", "countdown")
                .put("config", new JSONObject().put("imGroupId", "duetGroup1").put("trtcRoomId", "duetRtc1"))
                .put("beat", new JSONObject().put("beatId", 1001).put("beatName", "Moon River"))
                .put("members", new JSONArray().put(member(1, "Me", 1)).put(member(2, "Ann", 0))), 0, null);

        FlashDuetRoomActivity.open(app, room, null, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        FlashDuetRoomActivity activity = Robolectric.buildActivity(FlashDuetRoomActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // joined: its IM group and audio room connected, the room syncs itself from the server
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/flashduet/room") != null);
        assertNotNull(AppServerStandIn.lastRequest("/v3/api/flashduet/room"));
        assertEquals("Me", textIn(activity.findViewById(R.id.flashDuetActivity_nv_selfNickname)));
        assertEquals("Ann", textIn(activity.findViewById(R.id.flashDuetActivity_nv_anotherNickname)));
    }
}
