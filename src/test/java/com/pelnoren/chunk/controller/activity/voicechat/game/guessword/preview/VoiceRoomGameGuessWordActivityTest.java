package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.preview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guess-word lobby lists the server's guess-word rooms as cards under its header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceRoomGameGuessWordActivityTest {

    @Test
    public void lobbyShowsTheRoomsCards() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/v3/api/room/list", "{\"rooms\":["
                + "{\"roomId\":\"r1\",\"roomCode\":\"101\",\"name\":\"Word Room\",\"type\":\"chatRoom\",\"memberNum\":3,\"playMode\":\"guess\"},"
                + "{\"roomId\":\"r2\",\"roomCode\":\"102\",\"name\":\"Bars Room\",\"type\":\"chatRoom\",\"memberNum\":2,\"playMode\":\"guess\",\"hasPassword\":1}]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Activity lobby = Robolectric.buildActivity(VoiceRoomGameGuessWordActivity.class, VoiceRoomGameGuessWordActivity.getIntent(from)).setup().get();
        View list = lobby.findViewById(R.id.roomsListRecyclerView);
        AppStart.waitFor(() -> AppStart.showsWhole(list, "Bars Room"));

        assertTrue(AppStart.showsWhole(list, "Word Room"));
        assertTrue(AppStart.showsWhole(list, "Bars Room"));
    }
}
