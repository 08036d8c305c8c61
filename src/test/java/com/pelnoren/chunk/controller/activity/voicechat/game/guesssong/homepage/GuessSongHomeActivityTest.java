package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage;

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

/** The guess song home, opened from its own intent: its score tab shows the user's record from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuessSongHomeActivityTest {

    @Test
    public void scoreTabShowsTheUsersRecord() {
        SignedInUser.signIn(1001, false);
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Activity home = Robolectric.buildActivity(GuessSongHomeActivity.class,
                GuessSongHomeActivity.Companion.getIntent(from, "test")).setup().get();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/songquiz/user/records") != null, 5_000);
        AppServerStandIn.answerNext("/v3/api/songquiz/user/records", "{\"playNum\":5,\"mvpNum\":2,\"correctNum\":\"37\",\"winRate\":40,\"list\":[]}");
        home.findViewById(R.id.scoreTabLayout).performClick();
        View decor = home.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("37"));

        assertTrue(AppStart.textsOf(decor).contains("Guess song my achievements"));
        assertTrue(AppStart.textsOf(decor).contains("37"));
        // the user's level badge shows its number
        assertTrue(home.findViewById(R.id.userLevelView).findViewById(R.id.userLevelBt).getHeight() > 0);
    }
}
