package com.pelnoren.chunk.controller.activity.mood.mooddetails;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A mood opened by its id loads its detail and its comments from the server and shows them; its title
 * bar's More icon opens the mood's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MoodDetailV2ActivityTest {

    @Test
    public void moodOpenedByIdLoadsItsDetail() throws Exception {
        AppServerStandIn.answerNext("/v2/api/feed/comments", "{\"feedId\":\"mood1\",\"commentCount\":2,\"comments\":["
                + comment(1, "Marta", "Lovely voice") + "," + comment(2, "Bruno", "Sing it again") + "]}");
        Intent intent = new Intent(BaseApplication.getContext(), MoodDetailV2Activity.class);
        intent.putExtra("mood_id", "mood1");
        intent.putExtra("mood_detail_from", MoodDetailV2Type.FROM_CHORUS);
        MoodDetailV2Activity activity = Robolectric.buildActivity(MoodDetailV2Activity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.moodDetailV2Loading);
        AppStart.waitFor(() -> loading.getVisibility() != View.VISIBLE);

        // the detail replaced the loading state with the content; no error page
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.moodDetailV2NetError).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.moodDetailV2Back).getVisibility());
        // the mood's sender, and both comments under the mood's head, whole on the screen and uncovered
        View root = activity.getWindow().getDecorView();
        RecyclerView comments = activity.findViewById(R.id.moodDetailV2Recyclerview);
        AppStart.waitFor(() -> comments.getChildCount() == 2);
        assertTrue(AppStart.showsWhole(root, "Visitor 1"));
        for (int i = 0; i < 2; i++) {
            View content = comments.getChildAt(i).findViewById(R.id.tvCommentContent);
            assertTrue(AppStart.showsWhole(content, i == 0 ? "Lovely voice" : "Sing it again"));
            assertNull(AppStart.coveringView(content));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTitleBarsMoreIconOpensTheMoodsMenu() {
        Intent intent = new Intent(BaseApplication.getContext(), MoodDetailV2Activity.class);
        intent.putExtra("mood_id", "mood1");
        intent.putExtra("mood_detail_from", MoodDetailV2Type.FROM_CHORUS);
        MoodDetailV2Activity activity = Robolectric.buildActivity(MoodDetailV2Activity.class, intent).setup().get();
        View more = ((TopView) activity.findViewById(R.id.moodDetailV2TopView)).getRightImageView();
        AppStart.waitFor(more::isShown);

        tap(more);
        Dialog[] menu = new Dialog[1];
        AppStart.waitFor(() -> (menu[0] = ShadowDialog.getLatestDialog()) != null && menu[0].isShowing());
        assertTrue(menu[0].isShowing());
        assertTrue(AppStart.showsWhole(menu[0].getWindow().getDecorView(), "Share"));
    }

    /** A mood opened at one of its comments (as from a comment's notice) readies a reply to that comment's writer. */
    @Test
    public void moodOpenedAtACommentRepliesToItsWriter() {
        AppServerStandIn.answerNext("/v2/api/feed/comments", "{\"feedId\":\"mood1\",\"commentCount\":2,\"comments\":["
                + comment(1, "Marta", "Lovely voice") + "," + comment(2, "Bruno", "Sing it again") + "]}");
        MoodDetailV2Activity.startMoodDetailV2Activity(BaseApplication.getContext(), "mood1", MoodDetailV2Type.FROM_CHORUS, "c2");
        MoodDetailV2Activity activity = AppStart.nextScreen(MoodDetailV2Activity.class).get();
        RecyclerView comments = activity.findViewById(R.id.moodDetailV2Recyclerview);
        AppStart.waitFor(() -> comments.getChildCount() == 2);

        TextView input = activity.findViewById(R.id.moodDetailV2BottomView);
        String reply = activity.getString(R.string.mood_comment_reply_hint, "Bruno");
        AppStart.waitFor(() -> input.getHint() != null && reply.contentEquals(input.getHint()));
        assertEquals(reply, String.valueOf(input.getHint()));
    }

    /** A gift picked after the 66 button goes as one gift, as shown, also when its first send fails. */
    @Test
    public void giftPickedAfter66IsSentAsOneAfterAFailedSend() {
        // the app's own gift list (its second gift costs 29 coins), and coins enough for 66 of them
        HelperUtils.getHelperAppInstance().remove("mood_gifts_cache");
        BaseUserConfig.ins().setGoldCoinNum(10000);
        Intent intent = new Intent(BaseApplication.getContext(), MoodDetailV2Activity.class);
        intent.putExtra("mood_id", "mood1");
        intent.putExtra("mood_detail_from", MoodDetailV2Type.FROM_CHORUS);
        MoodDetailV2Activity activity = Robolectric.buildActivity(MoodDetailV2Activity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.moodDetailV2Loading);
        AppStart.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        // the bottom bar is built again once the mood is in; its gift button opens the gift panel
        activity.findViewById(R.id.moodDetailV2SendGiftRoot).performClick();
        Dialog[] panel = new Dialog[1];
        AppStart.waitFor(() -> (panel[0] = ShadowDialog.getLatestDialog()) != null
                && panel[0].findViewById(R.id.rvGifts) != null
                && ((RecyclerView) panel[0].findViewById(R.id.rvGifts)).getChildCount() > 1);
        RecyclerView gifts = panel[0].findViewById(R.id.rvGifts);

        // 66, then the second gift, which shows 1; its first send fails and it is sent again
        panel[0].findViewById(R.id.tvNum66).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gifts.getChildAt(1).findViewById(R.id.viewBg).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppServerStandIn.failNext("/v2/api/feed/multi/gifts", 1, "Busy");
        panel[0].findViewById(R.id.tvSend).performClick();
        AppStart.waitFor(() -> panel[0].findViewById(R.id.mLoading).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel[0].findViewById(R.id.tvSend).performClick();
        AppStart.waitFor(() -> panel[0].findViewById(R.id.mLoading).getVisibility() != View.VISIBLE);

        assertEquals("[{\"giftId\":782,\"number\":1}]", AppServerStandIn.lastRequest("/v2/api/feed/multi/gifts").get("gifts"));
    }

    private static String comment(int id, String nickname, String text) {
        return "{\"commentId\":\"c" + id + "\",\"content\":\"" + text + "\",\"createTime\":1700000000,"
                + "\"user\":{\"userId\":" + (800 + id) + ",\"nickname\":\"" + nickname + "\",\"level\":1}}";
    }
}
