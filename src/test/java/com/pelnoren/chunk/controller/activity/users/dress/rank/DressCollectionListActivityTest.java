package com.pelnoren.chunk.controller.activity.users.dress.rank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The dress collection ranking: a page whose load failed shows its retry view, and a tap on it that
 * loads the ranking shows the top three in their crowns again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DressCollectionListActivityTest {

    @Test
    public void aFailedPageRetriedShowsItsCrowns() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.failNext("/api/decoration/rankings", 1, "busy");
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DressCollectionListActivity.open(me, 1, "1");
        DressCollectionListActivity ranking = Robolectric.buildActivity(DressCollectionListActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        View[] failed = new View[1];
        AppStart.waitFor(() -> (failed[0] = failedPage(ranking)) != null);

        AppServerStandIn.answerNext("/api/decoration/rankings", "{\"users\":["
                + "{\"userId\":11,\"nickname\":\"Ann\",\"decorationNum\":9},"
                + "{\"userId\":12,\"nickname\":\"Bo\",\"decorationNum\":8},"
                + "{\"userId\":13,\"nickname\":\"Cy\",\"decorationNum\":7}]}");
        VoiceChatRoomActivityTest.tap(((ViewGroup) failed[0].findViewById(R.id.dress_collection_fragment_state)).getChildAt(0));
        View page = failed[0];
        AppStart.waitFor(() -> page.findViewById(R.id.dress_collection_fragment).getVisibility() == View.VISIBLE);

        for (int crown : new int[] {R.id.cl_list_crown, R.id.cl_list_crown2, R.id.cl_list_crown3}) {
            assertTrue(page.findViewById(crown).isShown());
        }
    }

    /** The view of a ranking page that shows its retry view in place of its ranking, or null. */
    private static View failedPage(FragmentActivity ranking) {
        for (Fragment fragment : ranking.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && view.findViewById(R.id.dress_collection_fragment) != null
                    && view.findViewById(R.id.dress_collection_fragment).getVisibility() == View.GONE) {
                return view;
            }
        }
        return null;
    }
}
