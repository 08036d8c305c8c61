package com.pelnoren.chunk.controller.activity.users.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Me tab's drawer -> party invite: My parties lists the parties the server sends, each row sharing its party. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyPartyActivityTest {

    @Test
    public void myPartiesListsTheServersPartiesAndSharesOne() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.myProfileHeadIvTitleMore) != null);
        AppServerStandIn.answerNext("/api/my/parties", "{\"list\":[" + party(11, "Birthday party") + "," + party(12, "Karaoke night") + "]}");
        home.findViewById(R.id.myProfileHeadIvTitleMore).performClick();
        home.findViewById(R.id.includeDrawerSettingTvPartyInvite).performClick();
        MyPartyActivity parties = AppStart.nextScreen(MyPartyActivity.class).get();
        View screen = parties.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(screen, "Karaoke night"));

        // both rows stand whole on the screen, one under the other, their share buttons uncovered
        assertTrue(AppStart.showsWhole(screen, "Birthday party") && AppStart.showsWhole(screen, "Karaoke night"));
        ViewGroup list = parties.findViewById(R.id.pullToRefreshListView);
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(1).getTop() >= list.getChildAt(0).getBottom());
        View share = list.getChildAt(1).findViewById(R.id.partyShare);
        assertTrue(AppStart.showsWhole(share, "Party share"));
        assertNull(AppStart.coveringView(share));

        share.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("partyId"));
    }

    private static String party(int id, String name) {
        return "{\"user\":{\"userId\":" + (id + 100) + ",\"nickname\":\"Host " + id + "\"},\"partyInfo\":{\"partyId\":" + id
                + ",\"name\":\"" + name + "\",\"beginTime\":4102444800,\"membersCount\":2,\"detailLink\":\"https://127.0.0.1/p/" + id + "\"}}";
    }
}
