package com.pelnoren.chunk.controller.activity.users.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity;
import com.pelnoren.chunk.controller.activity.users.medal.setting.MedalWallSettingActivity;
import com.pelnoren.chunk.controller.activity.users.medal.show.MedalWallShowActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The medal wall of a new user: the server's wall has no medals, so the count is 0 and the setting entries show, under the category tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MedalWallActivityTest {

    @Test
    public void emptyWallShowsNoMedals() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/v2/api/medal/my/wall", "{\"acquiredTotal\":0,\"medals\":[],"
                + "\"categories\":[{\"name\":\"Sing\",\"category\":\"sing\"},{\"name\":\"Party\",\"category\":\"party\"}]}");
        MedalWallActivity activity = Robolectric.buildActivity(MedalWallActivity.class).setup().get();
        View root = activity.findViewById(R.id.medalWallActivity_root);
        AppStart.waitFor(() -> root.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("0", ((TextView) activity.findViewById(R.id.medalWallActivity_number)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.medalWallActivity_chatSetting).getVisibility());
        // the category tabs stand above the pages they switch
        RecyclerView tabs = activity.findViewById(R.id.medalWallActivity_recyclerView);
        AppStart.waitFor(() -> tabs.getChildCount() == 2);
        int[] tabsAt = new int[2];
        int[] pagesAt = new int[2];
        tabs.getLocationOnScreen(tabsAt);
        activity.findViewById(R.id.medalWallActivity_viewPager2).getLocationOnScreen(pagesAt);
        assertTrue(tabs.getHeight() > 0 && tabsAt[1] + tabs.getHeight() <= pagesAt[1]);
    }

    /** Information: a tap on each of two medals of the wall selects it, and Save sends both. */
    @Test
    public void twoMedalsChosenForInformationAreSavedBoth() {
        SignedInUser.signIn(7, false);
        String wall = "{\"acquiredTotal\":2,\"categories\":[{\"name\":\"Sing\",\"category\":\"sing\"}],\"medals\":["
                + "{\"medalId\":11,\"levelId\":110,\"level\":1,\"name\":\"Singer\",\"acquiredTime\":1700000000000},"
                + "{\"medalId\":12,\"levelId\":120,\"level\":1,\"name\":\"Host\",\"acquiredTime\":1700000000000}]}";
        AppServerStandIn.answerNext("/v2/api/medal/my/wall", wall);
        MedalWallActivity activity = Robolectric.buildActivity(MedalWallActivity.class).setup().get();
        View root = activity.findViewById(R.id.medalWallActivity_root);
        AppStart.waitFor(() -> root.getVisibility() == View.VISIBLE);
        AppServerStandIn.answerNext("/v2/api/medal/my/wall", wall);
        activity.findViewById(R.id.medalWallActivity_information).performClick();
        Activity setting = AppStart.nextScreen(MedalWallSettingActivity.class).get();
        RecyclerView[] medals = new RecyclerView[1];
        AppStart.waitFor(() -> (medals[0] = setting.findViewById(R.id.medalWallSettingFragment_recyclerView)) != null
                && medals[0].getChildCount() == 2);

        medals[0].getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap, not a double tap
        medals[0].getChildAt(1).performClick();
        setting.findViewById(R.id.medalWallSettingActivity_save).performClick();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v2/api/medal/display/setting") != null);
        Map<String, String> sent = AppServerStandIn.lastRequest("/v2/api/medal/display/setting");
        assertEquals("profilePage", sent.get("position"));
        assertEquals("[11,12]", sent.get("medals"));
    }

    /** Me > Wall with two medals of the user's: a tap on the second medal's row (on the row, not on a part of it) opens that medal's page, with the server's two levels of it. */
    @Test
    public void tapOnAMedalRowOpensThatMedal() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.myProfileHeadWall) != null);
        AppServerStandIn.answerNext("/v2/api/medal/my/wall", "{\"acquiredTotal\":2,\"categories\":[{\"name\":\"Sing\",\"category\":\"sing\"}],\"medals\":["
                + "{\"medalId\":11,\"levelId\":110,\"level\":1,\"name\":\"Singer\",\"acquiredTime\":1700000000000},"
                + "{\"medalId\":12,\"levelId\":120,\"level\":1,\"name\":\"Host\",\"acquiredTime\":1700000000000}]}");
        home.findViewById(R.id.myProfileHeadWall).performClick();
        Activity wall = AppStart.nextScreen(MedalWallActivity.class).get();
        RecyclerView[] medals = new RecyclerView[1];
        AppStart.waitFor(() -> (medals[0] = wall.findViewById(R.id.medalWallFragment_recyclerView)) != null
                && medals[0].getChildCount() == 2);

        View row = medals[0].findViewHolderForAdapterPosition(1).itemView;
        assertTrue(row.getHeight() > 0);
        AppServerStandIn.answerNext("/v2/api/medal/detail", "{\"category\":\"sing\",\"list\":["
                + "{\"medalId\":12,\"levelId\":120,\"level\":1,\"name\":\"Host\",\"introduction\":\"Host a party\",\"acquiredTime\":1700000000000},"
                + "{\"medalId\":12,\"levelId\":121,\"level\":2,\"name\":\"Host II\",\"currentProgressValue\":3,\"needProgressValue\":10}]}");
        assertTrue(row.performClick());
        Activity show = AppStart.nextScreen(MedalWallShowActivity.class).get();
        assertEquals("Host", ((MedalWallsEntity) show.getIntent().getParcelableExtra("data")).getName());

        // the medal's page opens with its two levels, each page as high as the pager, the first's medal shown
        ViewGroup pager = show.findViewById(R.id.medalWallShowActivity_viewPager2);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        AppStart.waitFor(() -> pages.getAdapter().getItemCount() == 2 && pages.getChildCount() > 0);
        assertEquals(2, pages.getAdapter().getItemCount());
        View page = pages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(pager.getHeight(), page.getHeight());
        assertTrue(page.findViewById(R.id.medalWallShowFragment_wall).getHeight() > 0);
        assertEquals("Host", ((TextView) show.findViewById(R.id.medalWallShowActivity_name)).getText().toString());
    }
}
