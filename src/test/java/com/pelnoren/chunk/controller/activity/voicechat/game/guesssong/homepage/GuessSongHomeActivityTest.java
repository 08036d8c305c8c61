package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.room.GuessSongRoomListFragment;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

/** The guess song home, opened from its own intent: its score tab shows the user's record, its rank tab the rankings, from the server. */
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

    @Test
    public void rankTabShowsItsRowsAndTheUsersPlaceAboveTheTabRow() {
        SignedInUser.signIn(1001, false);
        StringBuilder ranks = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            ranks.append(i == 1 ? "" : ",").append("{\"ranking\":").append(i).append(",\"rankValue\":").append(90 - i)
                    .append(",\"user\":{\"userId\":").append(10 + i).append(",\"nickname\":\"Player ").append(i).append("\"}}");
        }
        AppServerStandIn.answerNext("/v3/api/songquiz/mvp/rank", "{\"currentPeriod\":1,\"me\":{\"ranking\":17,\"rankValue\":20},\"ranks\":[" + ranks + "]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Activity home = Robolectric.buildActivity(GuessSongHomeActivity.class,
                GuessSongHomeActivity.Companion.getIntent(from, "test")).setup().get();
        home.findViewById(R.id.rankTabLayout).performClick();
        View decor = home.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("Player 6"));
        // the tabs' change of size runs its course
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the four tabs stand in one row under the pages
        int[] tabs = {R.id.roomTabLayout, R.id.homeTabLayout, R.id.rankTabLayout, R.id.scoreTabLayout};
        for (int i = 1; i < tabs.length; i++) {
            assertTrue(home.findViewById(tabs[i - 1]).getRight() <= home.findViewById(tabs[i]).getLeft());
        }
        View pages = home.findViewById(R.id.viewPage2);
        assertTrue(pages.getBottom() <= ((View) home.findViewById(R.id.rankTabLayout).getParent()).getTop());
        // the rows after the top three and the user's own place are shown whole on the rank page
        for (String row : new String[]{"Player 4", "Player 5", "Player 6", "User 1001"}) {
            assertTrue(row, AppStart.showsWhole(pages, row));
        }
    }

    @Test
    public void aFailedReloadDoesNotOpenTheTeachingHintAgain() {
        SignedInUser.signIn(1001, false);
        // the home page's data offers the novice teaching, which opens once
        AppServerStandIn.answerNext("/v3/api/songquiz/home", "{\"user\":{\"userId\":1001,\"nickname\":\"User 1001\"},\"quickJoinConfig\":{\"maxStyleNum\":3},"
                + "\"newbie\":{\"isNoviceTeaching\":1,\"dayNoviceTeachingLimit\":5,\"perClientNoviceTeachingLimit\":5}}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityController<GuessSongHomeActivity> home = Robolectric.buildActivity(GuessSongHomeActivity.class,
                GuessSongHomeActivity.Companion.getIntent(from, "test")).setup();
        AppStart.waitFor(() -> HelperUtils.getHelperAppInstance().getShowNoviceTaskCount() == 1);

        // the user comes back to the page and its reload fails
        Map<String, String> before = AppServerStandIn.lastRequest("/v3/api/songquiz/home");
        AppServerStandIn.failNext("/v3/api/songquiz/home", 500, "busy");
        home.pause().resume();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/songquiz/home") != before, 5_000);
        AppStart.waitFor(() -> HelperUtils.getHelperAppInstance().getShowNoviceTaskCount() > 1, 3_000);

        assertEquals(1, HelperUtils.getHelperAppInstance().getShowNoviceTaskCount());
        assertTrue(AppStart.textsOf(home.get().getWindow().getDecorView()).contains("User 1001"));
    }

    @Test
    public void scrollingToTheEndOfTheRoomListAsksForTheNextPage() {
        SignedInUser.signIn(1001, false);
        StringBuilder rooms = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            rooms.append(i == 1 ? "" : ",").append("{\"roomId\":\"").append(3000 + i).append("\",\"name\":\"Room ").append(i)
                    .append("\",\"type\":\"chatRoom\",\"playMode\":\"songquiz\"}");
        }
        AppServerStandIn.answerNext("/v3/api/room/list", "{\"rooms\":[" + rooms + "]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentActivity home = Robolectric.buildActivity(GuessSongHomeActivity.class,
                GuessSongHomeActivity.Companion.getIntent(from, "test")).setup().get();
        VoiceChatRoomActivityTest.tap(home.findViewById(R.id.roomTabLayout));
        RecyclerView list = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GuessSongRoomListFragment).findFirst().get().requireView().findViewById(R.id.recyclerView);
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 10);

        // the user drags the list up to its end
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() - 10;
        long now = SystemClock.uptimeMillis();
        View window = list.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y - list.getHeight(), 0));
        AppStart.waitFor(() -> "10".equals(AppServerStandIn.lastRequest("/v3/api/room/list").get("offset")), 5_000);

        assertEquals("10", AppServerStandIn.lastRequest("/v3/api/room/list").get("offset"));
    }
}
