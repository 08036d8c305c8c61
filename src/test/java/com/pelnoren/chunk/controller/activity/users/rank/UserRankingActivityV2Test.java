package com.pelnoren.chunk.controller.activity.users.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ranking screen that home's rank entry opens loads its first board from the server. */
@RunWith(RobolectricTestRunner.class)
public class UserRankingActivityV2Test {

    @Test
    public void firstBoardLoadsFromTheServer() throws InterruptedException {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        UserRankingActivityV2 activity = Robolectric.buildActivity(UserRankingActivityV2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NestedStateFrameLayout state = activity.findViewById(R.id.stateFrameLayout);
        // the reply comes back on the HTTP client's thread and is handed to the main looper
        AppStart.waitFor(() -> state.getState() != NestedStateFrameLayout.STATE.LOADING);
        assertEquals(NestedStateFrameLayout.STATE.EMPTY, state.getState());
    }
}
