package com.pelnoren.chunk.controller.fragment.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.controller.HiddenCache;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Sing tab on a small screen: its entries above the user's songs, and the list taking the page once they scroll away. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-xxhdpi")
public class SingDefaultFragmentTest {

    @Test
    public void singTabEntriesScrollAwayAndTheListTakesThePage() {
        // the server shows the Sing tab (read afresh, as by a new process, not from an earlier test's home); the user has sung two songs
        HiddenCache.clear();
        AppServerStandIn.answerNext("/api/config", "{\"isGuestLoginEnabled\":1,\"hiddenNavigations\":[]}");
        AppServerStandIn.answerNext("/api/user/beats/history", "{\"total\":2,\"beats\":[" + song(7, "Morning Song") + "," + song(8, "Evening Song") + "]}");
        AppStart.mountStorage();
        PelnoRenActivity home = (PelnoRenActivity) AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        home.findViewById(R.id.homeTabSing).performClick();
        View screen = home.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(screen).contains("Evening Song"));
        assertTrue(AppStart.showsWhole(screen, "Import accompany"));
        assertTrue(AppStart.showsWhole(screen, "Drafts"));

        // the user drags the list up by the header's height: the entries go, the tab strip stays
        AppBarLayout header = home.findViewById(R.id.app_bar);
        RecyclerView list = home.findViewById(R.id.refreshRecyclerView);
        list.nestedScrollBy(0, header.getTotalScrollRange());
        AppStart.waitFor(() -> false, 300);
        assertFalse(home.findViewById(R.id.clDrafts).getGlobalVisibleRect(new Rect()));
        Rect tabs = rect(home.findViewById(R.id.scrollTabView));
        Rect pager = rect(home.findViewById(R.id.accompanyViewPager));
        assertEquals(rect(home.findViewById(R.id.ll_top_view)).bottom, tabs.top);
        assertEquals(tabs.bottom, pager.top);
        assertEquals(rect(home.findViewById(R.id.mainContainerView)).bottom, pager.bottom);
        assertTrue(AppStart.textsOf(list).contains("Morning Song"));
    }

    private static Rect rect(View view) {
        Rect rect = new Rect();
        assertTrue(view.getGlobalVisibleRect(rect));
        return rect;
    }

    private static String song(int id, String name) {
        return "{\"beatId\":" + id + ",\"name\":\"" + name + "\",\"singers\":[{\"singerId\":" + id + ",\"name\":\"Singer " + id + "\"}]}";
    }
}
