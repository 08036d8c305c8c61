package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.home.VoiceChatRoomGuessDrawHomeActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The guess-draw ranking shows the server's ranks and, in its bottom row, the user's own place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuessDrawRankingActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rankingShowsTheUsersOwnPlace() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/v3/api/drawguess/rank/score", "{\"currentPeriod\":1,\"me\":{\"ranking\":7,\"rankValue\":120},"
                + "\"ranks\":[{\"ranking\":1,\"rankValue\":900,\"user\":{\"userId\":9,\"nickname\":\"Top Painter\"}},"
                + "{\"ranking\":2,\"rankValue\":800,\"user\":{\"userId\":8,\"nickname\":\"Second Painter\"}},"
                + "{\"ranking\":3,\"rankValue\":700,\"user\":{\"userId\":6,\"nickname\":\"Third Painter\"}}]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuessDrawRankingActivity.Companion.open(from);
        Activity ranking = Robolectric.buildActivity(GuessDrawRankingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View decor = ranking.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("7"));

        assertTrue(AppStart.textsOf(decor).contains("7"));
        assertTrue(ranking.findViewById(R.id.guessSongRankingFragment_recycleView).getHeight() > 0);
        // the period and its last update each on a line of their own, the podium under them
        View tip = ranking.findViewById(R.id.guessSongRankingFragment_headTimeTip);
        Rect time = new Rect();
        Rect update = new Rect();
        assertTrue(ranking.findViewById(R.id.guessSongRankingFragment_headTime).getGlobalVisibleRect(time)
                && tip.getGlobalVisibleRect(update) && !Rect.intersects(time, update));
        assertNull(AppStart.coveringView(tip));
        // the podium's three points stand apart
        Rect one = new Rect();
        Rect two = new Rect();
        Rect three = new Rect();
        assertTrue(ranking.findViewById(R.id.guessSongRankingFragment_scoreOne).getGlobalVisibleRect(one)
                && ranking.findViewById(R.id.guessSongRankingFragment_scoreTwo).getGlobalVisibleRect(two)
                && ranking.findViewById(R.id.guessSongRankingFragment_scoreThree).getGlobalVisibleRect(three));
        assertFalse(Rect.intersects(one, two) || Rect.intersects(one, three) || Rect.intersects(two, three));
    }

    /** The ranking's question mark opens the rules page that the draw ranking's answer names. */
    @Test
    public void questionMarkOpensTheDrawRankingRules() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/v3/api/drawguess/rank/score", "{\"currentPeriod\":1,\"explainUrl\":\"https://rules.example/drawguess\","
                + "\"me\":{\"ranking\":7,\"rankValue\":120},\"ranks\":[]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuessDrawRankingActivity.Companion.open(from);
        Activity ranking = Robolectric.buildActivity(GuessDrawRankingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        AppStart.waitFor(() -> AppStart.textsOf(ranking.getWindow().getDecorView()).contains("7"));

        ranking.findViewById(R.id.guessSongRankingActivity_right).performClick();
        Intent rules = shadowOf(ranking).getNextStartedActivity();
        assertEquals("https://rules.example/drawguess", rules == null ? null : rules.getStringExtra("url"));
    }

    /** The guess-draw home's rank tab lists the user's friends by their place. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeRankTabListsTheFriends() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/v3/api/drawguess/friend/rank", "{\"currentPeriod\":1,\"ranks\":["
                + "{\"ranking\":1,\"rankValue\":900,\"user\":{\"userId\":9,\"nickname\":\"Top Painter\"}},"
                + "{\"ranking\":2,\"rankValue\":700,\"user\":{\"userId\":8,\"nickname\":\"Second Painter\"}}]}");
        Activity home = Robolectric.buildActivity(VoiceChatRoomGuessDrawHomeActivity.class).setup().get();
        home.findViewById(R.id.vRank).performClick();
        RecyclerView friends = home.findViewById(R.id.rv_rank_content);
        AppStart.waitFor(() -> friends.getChildCount() == 2);

        assertTrue(friends.getHeight() > 0);
        // the rank type tabs' words are drawn where the user sees them
        TabLayout typeTabs = home.findViewById(R.id.tab_rank_type);
        View friendTab = typeTabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_title);
        assertTrue(drawsMoreThanOneColour(home.getWindow().getDecorView(), friendTab));
    }

    /** Whether the screen, drawn as laid out, shows more than one colour where the view stands. */
    private static boolean drawsMoreThanOneColour(View screen, View view) {
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        Rect area = new Rect();
        view.getGlobalVisibleRect(area);
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                if (drawn.getPixel(x, y) != drawn.getPixel(area.left, area.top)) {
                    return true;
                }
            }
        }
        return false;
    }
}
