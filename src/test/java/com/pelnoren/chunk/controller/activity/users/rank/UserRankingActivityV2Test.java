package com.pelnoren.chunk.controller.activity.users.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The ranking screen that home's rank entry opens loads its first board from the server. */
@RunWith(RobolectricTestRunner.class)
public class UserRankingActivityV2Test {

    /** Two ranked users stand on the podium, each name seen on its own, nothing drawn over them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void firstBoardLoadsFromTheServer() throws InterruptedException {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/v2/api/rank/contribution/week",
                "{\"list\":[{\"userId\":7,\"nickname\":\"RankerSolene\"},{\"userId\":8,\"nickname\":\"RankerPavo\"}]}");
        UserRankingActivityV2 activity = Robolectric.buildActivity(UserRankingActivityV2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NestedStateFrameLayout state = activity.findViewById(R.id.stateFrameLayout);
        // the reply comes back on the HTTP client's thread and is handed to the main looper
        AppStart.waitFor(() -> state.getState() != NestedStateFrameLayout.STATE.LOADING);
        // two users fill the podium and leave the list below it empty
        assertEquals(NestedStateFrameLayout.STATE.EMPTY, state.getState());
        shadowOf(Looper.getMainLooper()).idle();
        View first = activity.findViewById(R.id.nicknameLevel1);
        View second = activity.findViewById(R.id.nicknameLevel2);
        assertEquals(List.of("RankerSolene", "RankerPavo"), List.of(AppStart.textsOf(first).get(0), AppStart.textsOf(second).get(0)));
        Rect a = new Rect();
        Rect b = new Rect();
        assertTrue(first.getGlobalVisibleRect(a) && second.getGlobalVisibleRect(b) && !Rect.intersects(a, b));
        assertNull(AppStart.coveringView(first));
        assertNull(AppStart.coveringView(second));
    }

    /** The fashion tab shows the first ranked user's outfit, sized to the screen, beside the ranked list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void fashionTabShowsTheFirstUsersOutfit() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/api/rank/fashion",
                "{\"rankList\":[{\"userId\":7,\"nickname\":\"Ann\",\"showDressInfo\":1,\"items\":[1],\"fashionValue\":90}]}");
        UserRankingActivityV2 activity = Robolectric.buildActivity(UserRankingActivityV2.class).setup().get();
        MaterialTabLayout tabs = activity.findViewById(R.id.mRankTab);
        tabs.getTabAt(4).select();
        View[] outfit = new View[1];
        AppStart.waitFor(() -> (outfit[0] = activity.findViewById(R.id.cosPlayView)) != null && outfit[0].getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, outfit[0].getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.fashionRecycleView).getHeight() > 0);
    }
}
