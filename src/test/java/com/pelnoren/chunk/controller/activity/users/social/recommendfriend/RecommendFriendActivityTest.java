package com.pelnoren.chunk.controller.activity.users.social.recommendfriend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;

/** Following recommended users marks the row of each user followed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RecommendFriendActivityTest {

    /** Bob is tapped before Ann's follow is answered on screen; Ann's row still shows her follow. */
    @Test
    public void aFollowAnsweredAfterTheNextTapMarksItsOwnUser() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/api/recommend/user", "{\"users\":[{\"userId\":21,\"nickname\":\"Ann\"},{\"userId\":22,\"nickname\":\"Bob\"}]}");
        RecommendFriendActivity screen = Robolectric.buildActivity(RecommendFriendActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recommendFriendsList);
        AppStart.waitFor(() -> AppStart.textsOf(list).contains("Bob"));
        AppServerStandIn.answerNext("/api/user/follows", "{\"relationShip\":1}");
        VoiceChatRoomActivityTest.tap(followButtonOf(list, "Ann"));
        shadowOf(Looper.getMainLooper()).idle();
        // Bob is tapped at once, before Ann's answer comes back
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        VoiceChatRoomActivityTest.tap(followButtonOf(list, "Bob"));
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.waitFor(() -> isFollowOf(AppServerStandIn.lastRequest("/api/user/follows"), "22"));
        AppStart.waitFor(() -> screen.getString(R.string.already_attention_hello).equals(followButtonOf(list, "Ann").getText().toString()), 3000);
        assertEquals(screen.getString(R.string.already_attention_hello), followButtonOf(list, "Ann").getText().toString());
    }

    private static boolean isFollowOf(Map<String, String> request, String userId) {
        return request != null && userId.equals(request.get("targetUserId"));
    }

    private static TextView followButtonOf(RecyclerView list, String nickname) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.textsOf(list.getChildAt(i)).contains(nickname)) {
                return list.getChildAt(i).findViewById(R.id.btAttentionView);
            }
        }
        throw new AssertionError(nickname + " has no row");
    }
}
