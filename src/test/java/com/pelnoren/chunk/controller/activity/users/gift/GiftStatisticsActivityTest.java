package com.pelnoren.chunk.controller.activity.users.gift;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * The gift records screen: its first page is the received song room gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftStatisticsActivityTest {

    @Test
    public void recordPageLoadsAgainAfterTheScreenIsRecreated() {
        SignedInUser.signIn(1001, false);
        ActivityController<GiftStatisticsActivity> controller = Robolectric.buildActivity(GiftStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GiftStatisticsActivity.class)).setup();
        AppStart.waitFor(() -> songRoomPage(controller) != null && AppStart.answered(state(songRoomPage(controller))));

        // a rotation rebuilds the screen, and the pagers restore their pages
        AppServerStandIn.answerNext("/v2/api/user/record/receive/gift/tasks",
                Map.of("tasks", List.of(Map.of("taskId", "7", "accompanyName", "Moon River", "kdNum", 3))));
        controller.recreate();
        AppStart.waitFor(() -> songRoomPage(controller) != null && state(songRoomPage(controller)).getState() == NestedStateFrameLayout.STATE.SUCCESS);

        assertTrue(AppStart.textsOf(songRoomPage(controller)).contains("Moon River"));
    }

    /** The received song room gifts page's view, or null before the page is made. */
    private static View songRoomPage(ActivityController<GiftStatisticsActivity> controller) {
        Fragment received = controller.get().getSupportFragmentManager().findFragmentByTag("f0");
        Fragment page = received == null ? null : received.getChildFragmentManager().findFragmentByTag("f0");
        return page == null ? null : page.getView();
    }

    private static NestedStateFrameLayout state(View page) {
        return page.findViewById(R.id.nestedStateFrameLayout);
    }
}
