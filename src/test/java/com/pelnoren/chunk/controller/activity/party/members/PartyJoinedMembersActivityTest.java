package com.pelnoren.chunk.controller.activity.party.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A party's joined-members page, opened as the user's joined parties open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PartyJoinedMembersActivityTest {

    /** The server refuses the first page: the page leaves its loading state and shows the server's message. */
    @Test
    public void aRefusedFirstPageLeavesTheLoadingPage() {
        AppServerStandIn.failNext("/api/party/members", 310001, "The party has ended");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartyJoinedMembersActivity.class)
                .putExtra("partyId", 12)
                .putExtra("member_count", 3);
        ActivityController<PartyJoinedMembersActivity> screen =
                Robolectric.buildActivity(PartyJoinedMembersActivity.class, intent).setup();
        PartyJoinedMembersActivity members = screen.get();
        AppStart.waitFor(() -> ShadowToast.getLatestToast() != null);

        StateFrameLayout state = members.findViewById(R.id.room_member_sfl_content);
        assertEquals(StateFrameLayout.STATE.SUCCESS, state.getState());
        assertFalse(((SwipeRefreshSmartMoreLayout) members.findViewById(R.id.swipeRefreshSmartMoreLayout)).isRefreshing());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
