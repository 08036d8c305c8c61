package com.pelnoren.chunk.controller.activity.users.me.levelcharm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Me -> level: the level page shows the user's level, what the next one needs and what each level gives, from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserLevelCharmActivityTest {

    @Test
    public void levelPageShowsTheUsersLevel() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/user/config/level", "{\"maxLevel\":50,\"currentLevel\":12,"
                + "\"nextLevelNeedIntegral\":120,\"toNextLevelAcquiredIntegral\":30,\"levels\":[{\"level\":12,\"privilegeInfo\":["
                + "{\"itemId\":\"1\",\"type\":\"car\",\"title\":\"Golden car\",\"icon\":\"\"},"
                + "{\"itemId\":\"2\",\"type\":\"chatEffect\",\"title\":\"Star bubble\",\"icon\":\"\"}]}]}");
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserLevelCharmActivity.Companion.startUserLevelCharmActivity(me, 0);
        Activity levels = Robolectric.buildActivity(UserLevelCharmActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        View decor = levels.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("User level charm lv grade 12"));

        assertTrue(AppStart.textsOf(decor).contains("User level charm lv grade 12"));
        assertTrue(AppStart.textsOf(decor).contains("User level charm upgrade need experience 90"));
        // the two tabs stand side by side in their strip after the back button
        View level = levels.findViewById(R.id.userLevelCharmTabLevel);
        assertTrue(levels.findViewById(R.id.userLevelCharmTabMotion).getLeft() >= levels.findViewById(R.id.userLevelCharmBack).getRight());
        assertTrue(levels.findViewById(R.id.userLevelCharmTabCharm).getLeft() >= level.getRight());
        // the level's row lists its two privileges, each whole and apart from the other and from its title
        AppStart.waitFor(() -> AppStart.showsWhole(decor, "Star bubble"));
        View row = ((ViewGroup) levels.findViewById(R.id.userLevelRecyclerView)).getChildAt(0);
        View title = row.findViewById(R.id.charmLevelTitle);
        View car = row.findViewById(R.id.charmLevelText1);
        View bubble = row.findViewById(R.id.charmLevelText2);
        assertTrue(AppStart.showsWhole(decor, "Golden car") && AppStart.showsWhole(decor, "Star bubble"));
        assertFalse(overlap(car, bubble) || overlap(car, title) || overlap(bubble, title));
    }

    private static boolean overlap(View a, View b) {
        Rect ra = new Rect();
        Rect rb = new Rect();
        a.getGlobalVisibleRect(ra);
        b.getGlobalVisibleRect(rb);
        return Rect.intersects(ra, rb);
    }
}
