package com.pelnoren.chunk.controller.fragment.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.mood.topic.detail.TopicDetailActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The feed tab asks the server for the recommended moods; an empty page says there are none yet. */
@RunWith(RobolectricTestRunner.class)
public class MoodHomeFragmentTest {

    @Test
    public void feedTabLoadsRecommendedMoods() throws InterruptedException {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Intent intent = new Intent().putExtra("tab_type", 2);
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class, intent).setup().get();
        String empty = activity.getString(R.string.mood_plaza_type_recommend_empty);
        View root = activity.getWindow().getDecorView();
        // the reply comes back on the HTTP client's thread and is handed to the main looper
        AppStart.waitFor(() -> shows(root, empty));
        assertTrue(shows(root, empty));
    }

    /** Two recommended moods, both whole, on the tab's first screen under its row of tab names. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void feedTabShowsTheFirstMoodsOnItsFirstScreen() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/v2/api/feed/recommend", "{\"feeds\":[" + mood(1, "Solene", "My first song") + "," + mood(2, "Pavo", "Evening tune") + "]}");
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class, new Intent().putExtra("tab_type", 2)).setup().get();
        View root = activity.getWindow().getDecorView();
        AppStart.waitFor(() -> shows(root, "Evening tune"));
        for (String text : new String[]{"Newest", "Solene", "My first song", "Song 1", "Pavo", "Evening tune", "Song 2"}) {
            assertTrue(text, AppStart.showsWhole(root, text));
        }
        // the tab names stand side by side, the last one on the first one's line
        assertTrue(activity.findViewById(R.id.moodFragmentTypeNewest).getTop() < activity.findViewById(R.id.moodFragmentTypeRecommend).getBottom());
    }

    /** The feed's topic square shows the server's two topics; a tap on one opens that topic. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void feedTabShowsTheTopicSquare() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/v2/api/feed/recommend", "{\"feeds\":[" + mood(1, "Solene", "My first song") + "],\"topics\":{\"position\":1,"
                + "\"list\":[{\"topicId\":\"t1\",\"title\":\"Summer songs\",\"feedsNum\":12},{\"topicId\":\"t2\",\"title\":\"Duets\",\"feedsNum\":3}]}}");
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class, new Intent().putExtra("tab_type", 2)).setup().get();
        View root = activity.getWindow().getDecorView();
        AppStart.waitFor(() -> shows(root, "Duets"));
        assertTrue(AppStart.showsWhole(root, "Summer songs"));
        assertTrue(AppStart.showsWhole(root, "Duets"));

        RecyclerView topics = activity.findViewById(R.id.itemHomeMoodTopicViewRecycler);
        topics.getChildAt(1).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t2", topic.getStringExtra("topicId"));
    }

    /** A mood that carries a comment shows the comment's line: the commenter's level badge, name and words. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void feedTabShowsAMoodsComment() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        String comment = ",\"comments\":[{\"commentId\":\"c1\",\"content\":\"Lovely voice\",\"user\":{\"userId\":801,\"nickname\":\"Marta\",\"level\":1}}]}";
        AppServerStandIn.answerNext("/v2/api/feed/recommend", "{\"feeds\":[" + mood(1, "Solene", "My first song").replaceFirst("}$", comment) + "]}");
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class, new Intent().putExtra("tab_type", 2)).setup().get();
        View root = activity.getWindow().getDecorView();
        AppStart.waitFor(() -> shows(root, "My first song"));
        assertTrue(AppStart.showsWhole(root, "  Marta: Lovely voice"));
    }

    /** Turned, the feed keeps its pages: a tap on the open feed tab still reloads the moods it shows. */
    @Test
    public void feedTabRefreshesAfterTheScreenIsTurned() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        ActivityController<PelnoRenActivity> screen = Robolectric.buildActivity(PelnoRenActivity.class, new Intent().putExtra("tab_type", 2)).setup();
        String empty = screen.get().getString(R.string.mood_plaza_type_recommend_empty);
        AppStart.waitFor(() -> shows(screen.get().getWindow().getDecorView(), empty));

        screen.recreate();
        View root = screen.get().getWindow().getDecorView();
        AppStart.waitFor(() -> shows(root, empty));
        AppServerStandIn.answerNext("/v2/api/feed/recommend", "{\"feeds\":[" + mood(2, "Pavo", "Evening tune") + "]}");
        screen.get().findViewById(R.id.homeTabFeed).performClick();
        AppStart.waitFor(() -> shows(root, "Evening tune"));

        assertTrue(shows(root, "Evening tune"));
    }

    private static String mood(int id, String sender, String text) {
        return "{\"feedId\":\"f" + id + "\",\"createTime\":1700000000,\"describe\":\"" + text + "\",\"beat\":{\"beatId\":" + id
                + ",\"name\":\"Song " + id + "\"},\"user\":{\"userId\":" + (id + 700) + ",\"nickname\":\"" + sender + "\"}}";
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
