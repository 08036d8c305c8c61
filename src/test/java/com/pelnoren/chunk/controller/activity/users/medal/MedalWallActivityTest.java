package com.pelnoren.chunk.controller.activity.users.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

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
}
