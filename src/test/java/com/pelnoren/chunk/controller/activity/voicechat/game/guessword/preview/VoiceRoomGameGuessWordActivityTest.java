package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The guess-word lobby lists the server's guess-word rooms as cards under its header; a tapped card enters its room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceRoomGameGuessWordActivityTest {

    private ActivityController<VoiceChatRoomActivity> room;

    @After
    public void leaveRoom() {
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    @Test
    public void lobbyShowsTheRoomsCardsAndATappedCardEntersItsRoom() {
        VoiceChatRoomActivityTest.gameRoomUser();
        AppServerStandIn.answerNext("/v3/api/room/list", "{\"rooms\":["
                + "{\"roomId\":\"3101\",\"roomCode\":\"101\",\"name\":\"Word Room\",\"type\":\"chatRoom\",\"memberNum\":3,\"playMode\":\"guess\"},"
                + "{\"roomId\":\"3102\",\"roomCode\":\"102\",\"name\":\"Bars Room\",\"type\":\"chatRoom\",\"memberNum\":2,\"playMode\":\"guess\",\"hasPassword\":1}]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Activity lobby = Robolectric.buildActivity(VoiceRoomGameGuessWordActivity.class, VoiceRoomGameGuessWordActivity.getIntent(from)).setup().get();
        RecyclerView list = lobby.findViewById(R.id.roomsListRecyclerView);
        AppStart.waitFor(() -> AppStart.showsWhole(list, "Bars Room"));

        assertTrue(AppStart.showsWhole(list, "Word Room"));
        assertTrue(AppStart.showsWhole(list, "Bars Room"));

        // the user taps the first room's card: the app enters that room
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (AppStart.textsOf(card).contains("Word Room")) {
                card.performClick();
            }
        }
        room = VoiceChatRoomActivityTest.followEntry(lobby);
        assertEquals("3101", VoiceChatRoomActivityTest.console(room).room().provideRoomId());
    }

    /** Scrolled down, the cards of the locked rooms show no activity badge, although their recycled views showed one above. */
    @Test
    public void lockedRoomsCardsShowNoActivityBadgeAfterScrolling() {
        VoiceChatRoomActivityTest.gameRoomUser();
        StringBuilder rooms = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            rooms.append(i == 0 ? "" : ",").append("{\"roomId\":\"" + (3200 + i) + "\",\"roomCode\":\"" + (200 + i) + "\",\"type\":\"chatRoom\",\"memberNum\":2,\"playMode\":\"guess\",")
                    .append(i < 8 ? "\"name\":\"Fest Room " + i + "\",\"isInActivity\":1}" : "\"name\":\"Locked Room " + i + "\",\"hasPassword\":1}");
        }
        AppServerStandIn.answerNext("/v3/api/room/list", "{\"rooms\":[" + rooms + "]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Activity lobby = Robolectric.buildActivity(VoiceRoomGameGuessWordActivity.class, VoiceRoomGameGuessWordActivity.getIntent(from)).setup().get();
        RecyclerView list = lobby.findViewById(R.id.roomsListRecyclerView);
        AppStart.waitFor(() -> AppStart.showsWhole(list, "Fest Room 0"));
        assertTrue(AppStart.textsOf(list).contains("Activity"));

        // the user scrolls down the list: each card of a locked room shows no activity badge
        for (int step = 0; step < 40 && list.canScrollVertically(1); step++) {
            list.scrollBy(0, list.getHeight() / 4);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                String name = ((TextView) card.findViewById(R.id.btRoomName)).getText().toString();
                if (name.startsWith("Locked Room")) {
                    assertEquals(name, View.GONE, card.findViewById(R.id.tvActivity).getVisibility());
                    assertEquals(name, View.GONE, card.findViewById(R.id.ivActivity).getVisibility());
                }
            }
        }
        assertTrue(AppStart.showsWhole(list, "Locked Room 23"));
    }
}
