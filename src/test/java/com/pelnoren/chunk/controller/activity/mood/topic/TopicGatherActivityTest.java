package com.pelnoren.chunk.controller.activity.mood.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.mood.topic.detail.TopicDetailActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The topics screen asks the server for the first page of topics and shows that there are none; a
 * topic tapped in the list opens its detail with the title, the intro cut to two lines (a one-line
 * intro whole) and its moods, a tab without moods showing its empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicGatherActivityTest {

    @Test
    public void topicsScreenLoadsTheFirstPage() throws Exception {
        TopicGatherActivity activity = Robolectric.buildActivity(TopicGatherActivity.class).setup().get();
        TextView[] shown = new TextView[1];
        AppStart.waitFor(() -> (shown[0] = activity.findViewById(R.id.tvEmpty)) != null && shown[0].isShown());
        TextView empty = shown[0];

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.mood_publish_topic_empty), empty.getText().toString());
    }

    private static final String INTRO = "Sing the song that you hum in the morning on the way to work, the one"
            + " that nobody else seems to know, and tell us why it stays with you all day long.";

    /** The intro is measured as a phone measures text (native graphics), at a phone's width. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTappedTopicOpensItsDetail() {
        String topic = "{\"topicId\":\"t7\",\"title\":\"Morning songs\",\"feedsNum\":12,\"type\":1,\"intro\":\"" + INTRO + "\"}";
        TopicDetailActivity detail = openDetail(topic, "{\"feedId\":\"m1\",\"createTime\":1,\"type\":4,"
                + "\"describe\":\"Hummed it again today\",\"user\":{\"userId\":5,\"nickname\":\"Early Bird\"}}");
        TextView intro = detail.findViewById(R.id.tvDec);
        String more = detail.getString(R.string.topic_dec_more);
        AppStart.waitFor(() -> intro.getText().toString().endsWith(more));

        assertEquals("Morning songs", ((TextView) detail.findViewById(R.id.tvTopicTitle)).getText().toString());
        String cut = intro.getText().toString();
        String kept = cut.substring(0, cut.length() - more.length() - 3);
        assertTrue(cut, cut.endsWith("..." + more) && kept.length() > 20 && INTRO.startsWith(kept) && kept.length() < INTRO.length());
        assertEquals(detail.getString(R.string.mood_topic_num, "12"),
                ((TextView) detail.findViewById(R.id.tvTopicNum)).getText().toString());

        // The first tab lists the mood served; the other tab, with none, shows its empty page's message alone.
        RecyclerView pages = (RecyclerView) ((ViewGroup) detail.findViewById(R.id.moodTopicDetailViewPage)).getChildAt(0);
        AppStart.waitFor(() -> AppStart.textsOf(pages.getChildAt(0)).contains("Hummed it again today"));
        assertTrue(AppStart.textsOf(pages.getChildAt(0)).toString(), AppStart.textsOf(pages.getChildAt(0)).contains("Hummed it again today"));
        detail.findViewById(R.id.moodTopicDetailTypeHot).performClick();
        String none = detail.getString(R.string.blank_layout_text_no_content);
        AppStart.waitFor(() -> pages.getChildCount() > 1 && AppStart.textsOf(pages.getChildAt(1)).contains(none));
        assertEquals(Collections.singletonList(none), AppStart.textsOf(pages.getChildAt(1)));
    }

    /** A topic with a one-line intro shows the intro whole, with no "more", and the topic's moods. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTopicWithAOneLineIntroShowsItWhole() {
        String mood = "{\"feedId\":\"m%d\",\"createTime\":1,\"type\":4,\"describe\":\"%s\",\"user\":{\"userId\":5,\"nickname\":\"Early Bird\"}}";
        TopicDetailActivity detail = openDetail("{\"topicId\":\"t8\",\"title\":\"Rain songs\",\"feedsNum\":2,\"type\":1,\"intro\":\"Songs about rain\"}",
                String.format(mood, 1, "Rain on the roof") + "," + String.format(mood, 2, "Singing in the rain"));
        TextView intro = detail.findViewById(R.id.tvDec);
        RecyclerView pages = (RecyclerView) ((ViewGroup) detail.findViewById(R.id.moodTopicDetailViewPage)).getChildAt(0);
        AppStart.waitFor(() -> pages.getChildCount() > 0 && AppStart.textsOf(pages.getChildAt(0)).contains("Singing in the rain"));

        assertEquals("Songs about rain", intro.getText().toString());
        assertTrue(AppStart.showsWhole(detail.getWindow().getDecorView(), "Songs about rain"));
        assertTrue(AppStart.textsOf(pages.getChildAt(0)).toString(), AppStart.textsOf(pages.getChildAt(0)).contains("Rain on the roof"));
    }

    /** A topic whose detail reply carries no topic object opens its detail, counting no moods. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTopicWhoseDetailHasNoTopicOpensWithACountOfNone() {
        TopicDetailActivity detail = openDetail("{\"topicId\":\"t6\",\"title\":\"Gone songs\",\"feedsNum\":3,\"type\":1}", null, "");
        TextView count = detail.findViewById(R.id.tvTopicNum);
        String none = detail.getString(R.string.mood_topic_num, "0");
        AppStart.waitFor(() -> none.contentEquals(count.getText()));

        assertEquals(none, count.getText().toString());
    }

    private static TopicDetailActivity openDetail(String topic, String moods) {
        return openDetail(topic, topic, moods);
    }

    /**
     * The topics screen lists the topic (and another); the tapped one's detail opens with the
     * detail's topic (none: the reply has no topic object) and the moods given.
     */
    private static TopicDetailActivity openDetail(String topic, String detailTopic, String moods) {
        AppServerStandIn.answerNext("/v2/api/topics", "{\"topics\":[" + topic + ",{\"topicId\":\"t9\",\"title\":\"Other\",\"feedsNum\":1,\"type\":1}]}");
        TopicGatherActivity topics = Robolectric.buildActivity(TopicGatherActivity.class).setup().get();
        RecyclerView list = topics.findViewById(R.id.topicRecycler);
        AppStart.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();

        // On a phone the detail's reply waits behind its first layout; the stand-in holds it until then.
        CountDownLatch laidOut = new CountDownLatch(1);
        Map<String, Object> detailReply = new LinkedHashMap<String, Object>() {
            @Override
            public Set<Map.Entry<String, Object>> entrySet() {
                try {
                    laidOut.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.entrySet();
            }
        };
        if (detailTopic != null) {
            detailReply.put("topic", new StringBuilder(detailTopic));
        }
        AppServerStandIn.answerNext("/v2/api/topic", detailReply);
        AppServerStandIn.answerNext("/v2/api/topic/feeds/hots", "{\"feeds\":[" + moods + "]}");
        AppServerStandIn.answerNext("/v2/api/topic/feeds/news", "{\"feeds\":[]}");
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        laidOut.countDown();
        return detail;
    }
}
