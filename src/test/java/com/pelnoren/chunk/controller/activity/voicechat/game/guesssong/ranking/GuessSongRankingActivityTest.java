package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;

/** The guess-song ranking (the song-quiz room's "more" action) shows the top three, the rows after them and the user's place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuessSongRankingActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rankingShowsThePodiumAndTheRows() {
        SignedInUser.signIn(1001, false);
        String[] names = {"Ada First", "Bo Second", "Cy Third", "Di Fourth"};
        StringBuilder ranks = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            ranks.append(i == 0 ? "" : ",").append("{\"ranking\":").append(i + 1).append(",\"rankValue\":").append(90 - i)
                    .append(",\"user\":{\"userId\":").append(9 + i).append(",\"nickname\":\"").append(names[i]).append("\"}}");
        }
        AppServerStandIn.answerNext("/v3/api/songquiz/mvp/rank", "{\"currentPeriod\":1,\"me\":{\"ranking\":7,\"rankValue\":20},\"ranks\":[" + ranks + "]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuessSongRankingActivity.open(from);
        Activity ranking = Robolectric.buildActivity(GuessSongRankingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View decor = ranking.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("7"));

        for (String name : names) {
            assertTrue(name, AppStart.showsWhole(decor, name));
        }
        assertNull(AppStart.coveringView(ranking.findViewById(R.id.guessSongRankingFragment_userNameOne)));
        assertTrue(ranking.findViewById(R.id.guessSongRankingFragment_bottomView).getHeight() > 0);
    }
}
