package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guess-draw ranking shows the server's ranks and, in its bottom row, the user's own place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuessDrawRankingActivityTest {

    @Test
    public void rankingShowsTheUsersOwnPlace() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/v3/api/drawguess/rank/score", "{\"currentPeriod\":1,\"me\":{\"ranking\":7,\"rankValue\":120},"
                + "\"ranks\":[{\"ranking\":1,\"rankValue\":900,\"user\":{\"userId\":9,\"nickname\":\"Top Painter\"}}]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuessDrawRankingActivity.Companion.open(from);
        Activity ranking = Robolectric.buildActivity(GuessDrawRankingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View decor = ranking.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("7"));

        assertTrue(AppStart.textsOf(decor).contains("7"));
    }
}
