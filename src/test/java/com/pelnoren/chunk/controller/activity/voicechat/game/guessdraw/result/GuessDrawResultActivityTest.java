package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.followEntry;
import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawFinishedMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The guess-draw game ends: the room opens its result page, which shows every player and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuessDrawResultActivityTest {

    private ActivityController<VoiceChatRoomActivity> room;
    private ActivityController<GuessDrawResultActivity> result;

    @After
    public void leave() {
        if (result != null) {
            result.pause().stop().destroy();
        }
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    /** Three players' rows, Share, Follow all and the countdown lie on the screen, one under another. */
    @Test
    public void theResultShowsThreePlayersAndItsButtonsOnTheScreen() throws Exception {
        VoiceChatRoomActivityTest.gameRoomUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom(new EnterRoomConfig.Builder("3001", RoomConfig.RoomTypeEnum.VoiceChat)
                .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw).build(), null);
        room = followEntry(host);
        VoiceChatRoomActivityTest.takeSeat(room, 0);

        // the server ends the game: the user (1) and two others scored, the result shows for a minute
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        JSONArray users = new JSONArray();
        String[] names = {"User 1", "Bo", "Cy"};
        for (int i = 0; i < 3; i++) {
            users.put(new JSONObject().put("user", new JSONObject().put("userId", i + 1).put("nickname", names[i]).put("portrait", ""))
                    .put("score", 30 - i * 10).put("rank", i + 1).put("isChampion", i == 0 ? 1 : 0));
        }
        SignedInUser.serverSends("chat3001", "3001", GuessDrawFinishedMessage.ACTION, new JSONObject().put("playId", "play1")
                .put("msgSeq", 1).put("stageStartTime", now).put("settlementUsers", users)
                .put("stageFinishTime", new JSONObject().put("displayFinishTip", now + 500).put("displayScore", now + 60000)));
        Intent[] next = new Intent[1];
        play(room, 10000, () -> (next[0] = shadowOf(room.get()).getNextStartedActivity()) != null);
        assertEquals(GuessDrawResultActivity.class.getName(), next[0].getComponent().getClassName());
        result = Robolectric.buildActivity(GuessDrawResultActivity.class, next[0]).setup();
        GuessDrawResultActivity page = result.get();
        ViewGroup members = page.findViewById(R.id.guessDrawResult_ll_memberList);
        View followAll = page.findViewById(R.id.guessDrawResult_tv_followAll);
        AppStart.waitFor(() -> members.getChildCount() == 3 && followAll.isShown());
        // the page's entrance (its title, then the rows one after another) runs
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        int screen = page.getWindow().getDecorView().getHeight();
        View last = null;
        for (int i = 0; i < 3; i++) {
            last = onScreenBelow(last, members.getChildAt(i), screen);
        }
        // Share and Follow all side by side under the rows, the countdown under them
        View share = onScreenBelow(last, page.findViewById(R.id.guessDrawResult_tv_share), screen);
        onScreenBelow(last, followAll, screen);
        onScreenBelow(share, page.findViewById(R.id.guessDrawResult_tv_backTime), screen);
    }

    /** The view, shown whole on the screen under the one before it. */
    private static View onScreenBelow(View above, View view, int screen) {
        Rect shown = new Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(shown));
        assertTrue(shown.height() == view.getHeight() && shown.bottom <= screen);
        if (above != null) {
            Rect before = new Rect();
            above.getGlobalVisibleRect(before);
            assertTrue(shown.top >= before.bottom);
        }
        return view;
    }
}
