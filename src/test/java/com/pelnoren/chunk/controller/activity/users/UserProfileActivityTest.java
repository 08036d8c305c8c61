package com.pelnoren.chunk.controller.activity.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity;
import com.pelnoren.chunk.controller.activity.users.me.myDetail.UserDetailActivity;
import com.pelnoren.chunk.controller.activity.users.setting.UserProfileSettingActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The profile page opens with the signed-in user's name, and its settings button opens the settings;
 * from the Me tab, the user's own page shows the nickname and counts and opens the details page with
 * the server's data of the user, and its moods tab heads last year's moods with their year; another
 * user's page with a private dress collection shows stars in place of the counts, and its chorus
 * tab lists the user's choruses.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Test
    public void profileShowsTheUserAndOpensSettings() {
        BaseUserConfig.ins().setUserNickname("Ada");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ada", ((TextView) activity.findViewById(R.id.myProfileHeadTvTitle)).getText().toString());

        activity.findViewById(R.id.myProfileHeadIvTitleSetting1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void meTabOpensMyDetails() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.mFlUserPageAvatarView) != null);
        home.findViewById(R.id.mFlUserPageAvatarView).performClick();
        // the user's own page shows the nickname and counts, nothing over them; its button edits the details
        Activity page = AppStart.nextScreen(UserHomePagerV2Activity.class).get();
        AppStart.waitFor(() -> AppStart.showsWhole(page.findViewById(R.id.mTvUserPageNicknameView), BaseUserConfig.ins().getUserNickname()));
        assertNull(AppStart.coveringView(page.findViewById(R.id.mTvUserPageNicknameView)));
        for (int id : new int[] {R.id.mTvUserPageAttentionNum, R.id.mTvUserPageFansNum, R.id.mTvUserPageBrowseNum}) {
            assertTrue(AppStart.showsWhole(page.findViewById(id), "0") && AppStart.coveringView(page.findViewById(id)) == null);
        }
        page.findViewById(R.id.mTvUserPageOperateBtn).performClick();
        Activity detail = AppStart.nextScreen(UserDetailActivity.class).get();
        // the server's answer read: the page in place of its network failure view
        AppStart.waitFor(() -> detail.findViewById(R.id.include_network_fail).getVisibility() == View.GONE);

        View shown = detail.findViewById(R.id.scroll_view);
        assertTrue(shown.isShown() && shown.getHeight() > 0);
        assertEquals(BaseUserConfig.ins().getUserNickname(), ((TextView) detail.findViewById(R.id.nickname)).getText().toString());
    }

    /** From the Me tab, the user's own page lists last year's moods under a header of their year. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void moodsTabHeadsLastYearsMoodsWithTheirYear() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.mFlUserPageAvatarView) != null);
        // two moods of 14 December 2024, their times in seconds as the server gives them
        AppServerStandIn.answerNext("/v2/api/user/feeds", "{\"feeds\":[" + mood(1, 1734177600L) + "," + mood(2, 1734181200L) + "]}");
        home.findViewById(R.id.mFlUserPageAvatarView).performClick();
        Activity page = AppStart.nextScreen(UserHomePagerV2Activity.class).get();
        ((TabLayout) page.findViewById(R.id.mTLUserPageTab)).getTabAt(1).select();
        View root = page.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(root, "12/14"));

        assertTrue(AppStart.showsWhole(root, "2024"));
        assertFalse(AppStart.textsOf(root).contains("1970"));
    }

    private static String mood(int id, long createTime) {
        return "{\"feedId\":\"f" + id + "\",\"createTime\":" + createTime + ",\"type\":4,\"beat\":{\"beatId\":" + id
                + ",\"name\":\"Song " + id + "\"},\"user\":{\"userId\":1,\"nickname\":\"Visitor 1\"}}";
    }

    /** Another user's chorus tab lists the user's choruses, and a chorus's join button opens its chorus recording. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void anotherUsersChorusTabListsTheirChoruses() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/api/user/information", "{\"userId\":2,\"nickname\":\"Ann\"}");
        AppServerStandIn.answerNext("/v2/api/user/chorus", "{\"feeds\":[" + chorus(1) + "," + chorus(2) + "]}");
        Activity page = Robolectric.buildActivity(UserHomePagerV2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHomePagerV2Activity.class).putExtra("userId", "2")).setup().get();
        View root = page.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(root, "Ann"));
        ((TabLayout) page.findViewById(R.id.mTLUserPageTab)).getTabAt(2).select();
        AppStart.waitFor(() -> AppStart.showsWhole(root, "Duet 2"));
        assertTrue(AppStart.showsWhole(root, "Duet 1"));

        ViewGroup list = page.findViewById(R.id.userHomeChorusInviteFragment_rv_list);
        list.getChildAt(1).findViewById(R.id.mTvChorusJoin).performClick();
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(ChorusMoodRecordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("c2", AppServerStandIn.lastRequest("/v2/api/feed/sing/chorus").get("feedId"));
    }

    private static String chorus(int id) {
        return "{\"feedId\":\"c" + id + "\",\"createTime\":" + (1700000000 + id) + ",\"type\":4,\"chorusStatus\":1,\"describe\":\"Duet " + id
                + "\",\"user\":{\"userId\":2,\"nickname\":\"Ann\"},\"beat\":{\"beatId\":" + (10 + id) + ",\"name\":\"Song " + id + "\"}}";
    }

    /** Another user's page whose dress collection is private shows a plain star in place of each count. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPrivateDressCollectionShowsStarsInPlaceOfItsCounts() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/api/user/information", "{\"userId\":2,\"nickname\":\"Ann\",\"decorationShow\":0}");
        Activity page = Robolectric.buildActivity(UserHomePagerV2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHomePagerV2Activity.class).putExtra("userId", "2")).setup().get();
        View root = page.getWindow().getDecorView();
        String star = page.getString(R.string.user_panel_star);
        AppStart.waitFor(() -> AppStart.textsOf(root).contains(star));

        assertTrue(AppStart.textsOf(root).contains(star));
        assertEquals(List.of(), AppStart.textsOf(root).stream().filter(text -> text.contains("%")).collect(Collectors.toList()));
    }
}
