package com.pelnoren.chunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultFragment;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.family.FamilyFragment;
import com.pelnoren.chunk.controller.fragment.homepage.home.PartyHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.profile.UserProfileFragmentV2;
import com.pelnoren.chunk.controller.fragment.notice.NoticeActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A logged-in visitor on the home screen switches its tabs from the bottom bar; told of new notices,
 * the home rings its bell, whose tap lists them; the Chat tab lists the server's conversations; the
 * Me tab's drawer stands on its own background beside the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PelnoRenActivityTest {

    @Test
    public void bottomBarSwitchesTabs() {
        // what the visitor login leaves stored
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PartyHomeFragment.class, shown(activity));

        int[] tabs = {R.id.homeTabFeed, R.id.homeTabChat, R.id.homeTabFamily, R.id.homeTabMe, R.id.homeTabLive};
        Class<?>[] pages = {MoodHomeFragment.class, ChatDefaultFragment.class, FamilyFragment.class,
                UserProfileFragmentV2.class, PartyHomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // a user's taps are more than the bar's double-tap interval apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(pages[i], shown(activity));
        }
    }

    /** A "tab_type" the bar does not know opens the home (room) tab, as the first tab would. */
    @Test
    public void unknownTabTypeOpensTheHomeTab() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PelnoRenActivity.class).putExtra("tab_type", 9);
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PartyHomeFragment.class, shown(activity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newNoticesRingTheBellAndItsTapListsThem() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/api/user/online", Map.of("noticeNum", 2));
        AppServerStandIn.answerNext("/api/notice", Map.of("list", List.of(
                Map.of("noticeId", "12", "title", "Party tonight", "intro", "Join at eight", "publishTime", 1700000200),
                Map.of("noticeId", "11", "title", "Welcome", "intro", "Sing with friends", "publishTime", 1700000100))));
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        ViewGroup bell = activity.findViewById(R.id.partyHome_nb_notice);
        LottieAnimationView shake = (LottieAnimationView) bell.getChildAt(0);
        ViewGroup lamp = (ViewGroup) bell.getChildAt(1);
        // the home asks the server on start: two new notices shake the bell with its animation from
        // the assets, and once it has played the bell's lamp shows a dot
        AppStart.waitFor(() -> shake.getComposition() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shake.getComposition());
        assertEquals(1, lamp.getChildCount());
        assertEquals(1f, lamp.getAlpha(), 0f);

        bell.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), opened.getComponent().getClassName());
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, opened).setup().get();
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** The party tab lists the rooms the server recommends, the first two whole on its first screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void partyTabShowsTheFirstRoomsOnItsFirstScreen() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        JSONArray rooms = new JSONArray();
        for (String name : new String[]{"Evening Songs", "Rock Hour"}) {
            rooms.put(new JSONObject().put("roomId", String.valueOf(rooms.length() + 101)).put("type", "normal").put("name", name)
                    .put("owner", new JSONObject().put("userId", rooms.length() + 501).put("nickname", "Host")));
        }
        AppServerStandIn.answerNext("/api/room/recommendations", new JSONObject().put("list", rooms).toString());
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(screen).contains("Rock Hour"));
        assertTrue(AppStart.showsWhole(screen, "Evening Songs"));
        assertTrue(AppStart.showsWhole(screen, "Rock Hour"));
    }

    /**
     * The server holds two conversations, one with a friend and one with a stranger: the Chat tab
     * asks for them and lists the friend's and the strangers' entry with their last messages; a
     * tap on the friend's opens that chat.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void chatTabListsTheServersConversations() throws Exception {
        BaseUserEntity ann = new BaseUserEntity(2002, "Ann", "", 2, 1, 0L, 0, 0L, 0, 0, 0);
        BaseUserEntity bob = new BaseUserEntity(3003, "Bob", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        long now = System.currentTimeMillis();
        AppServerStandIn.answerNext("/api/follow/sync", new JSONObject().put("friends", new JSONArray().put(ann.toJsonObject()))
                .put("forceSyncAll", 1).put("maxFollowTime", 1).put("maxUnFollowTime", 1).toString());
        AppServerStandIn.answerNext("/v2/api/user/chat/conversations", new JSONObject().put("groups", new JSONArray())
                .put("conversations", new JSONArray().put(conversation(ann, "see you at eight", now - 60_000))
                        .put(conversation(bob, "nice song!", now - 120_000))).toString());
        SignedInUser.signIn(1001, true);
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        activity.findViewById(R.id.homeTabChat).performClick();
        AppStart.waitFor(() -> activity.findViewById(R.id.chatDefaultFragment_prv_content) != null
                && ((RecyclerView) activity.findViewById(R.id.chatDefaultFragment_prv_content)).getAdapter().getItemCount() == 3);
        RecyclerView list = activity.findViewById(R.id.chatDefaultFragment_prv_content);
        shadowOf(Looper.getMainLooper()).idle();
        // at phone size both conversations are on the first screen, below the list's header
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.getBottom() <= list.getHeight());

        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.indexOf("see you at eight") == texts.indexOf("Ann") + 1);
        assertTrue(texts.toString(), texts.indexOf("nice song!") == texts.indexOf("Bob") + 1);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2002, ((BaseUserEntity) chat.getParcelableExtra("base_user_entity")).getUserId());
    }

    /** The Me tab shows the user's nickname and certificate in its header, with nothing drawn over it or over its title, and its rows' words. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void meTabShowsTheNickname() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/api/user/information", Map.of("userId", 1, "nickname", "Round3 Singer", "certificate", "Gold singer"));
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        activity.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> activity.findViewById(R.id.mTvUserPageLevelView) != null
                && AppStart.textsOf(activity.findViewById(R.id.mTvUserPageLevelView)).contains("Round3 Singer"));
        shadowOf(Looper.getMainLooper()).idle();
        View nickname = activity.findViewById(R.id.mTvUserPageLevelView);
        assertTrue(nickname.getHeight() > 0);
        assertNull(AppStart.coveringView(nickname));
        assertNull(AppStart.coveringView(activity.findViewById(R.id.myProfileHeadTvTitle)));
        assertTrue(AppStart.showsWhole(activity.getWindow().getDecorView(), "My account"));
        assertTrue(AppStart.showsWhole(activity.getWindow().getDecorView(), "Gold singer"));
    }

    /** The Me tab's more button opens the drawer on its own background, narrower than the page it covers. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void meTabDrawerStandsClearOfThePage() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        activity.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> activity.findViewById(R.id.myProfileHeadIvTitleMore) != null);
        activity.findViewById(R.id.myProfileHeadIvTitleMore).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.pelnoRenDrawer);
        View entries = activity.findViewById(R.id.pelnoRenDrawerRight);
        // the drawer slides in as the window draws its frames
        View window = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        AppStart.waitFor(() -> {
            window.draw(frame);
            return drawer.isDrawerOpen(entries);
        });

        assertTrue(drawer.isDrawerOpen(entries));
        assertNotNull(entries.getBackground());
        assertTrue(entries.getWidth() < drawer.getWidth());
        assertEquals(drawer.getHeight(), entries.getHeight());
        assertTrue(activity.findViewById(R.id.includeDrawerSettingTvScan).isShown());
    }

    /** A conversation as the server gives it: the user and the IM body of the last message. */
    private static JSONObject conversation(BaseUserEntity user, String text, long time) throws Exception {
        JSONObject data = new PrivateTextMessage.Builder().setText(text).setSender(user).setSendTime(time).build().toJSONObject();
        JSONObject element = new JSONObject().put("MsgType", "TIMCustomElem")
                .put("MsgContent", new JSONObject().put("Data", data.toString()));
        JSONObject body = new JSONObject().put("MsgBody", new JSONArray().put(element)).put("MsgRandom", String.valueOf(time));
        return new JSONObject().put("lastSendTime", time).put("user", user.toJsonObject())
                .put("recentMessage", new JSONObject().put("body", body.toString()));
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Class<?> shown(PelnoRenActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainerView).getClass();
    }
}
