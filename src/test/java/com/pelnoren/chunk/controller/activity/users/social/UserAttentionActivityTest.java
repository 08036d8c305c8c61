package com.pelnoren.chunk.controller.activity.users.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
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

/** The follow list lays out the users the server gives; its search finds one and shows it as a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserAttentionActivityTest {

    private static final String FOLLOWS = "{\"count\":2,\"list\":[{\"userId\":9,\"nickname\":\"Pal Nine\",\"relationShip\":1},"
            + "{\"userId\":10,\"nickname\":\"Pal Ten\",\"relationShip\":3}]}";

    @Test
    public void followListAndItsSearchShowTheFollowedUser() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/user/follows/v2", FOLLOWS);
        FragmentActivity profile = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserAttentionActivity.launchAct(profile, false);
        UserAttentionActivity follows = Robolectric.buildActivity(UserAttentionActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = follows.findViewById(R.id.attention_list);
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        // both followed users' rows are whole on the list's first screen
        AppStart.waitFor(() -> AppStart.textsOf(list).contains("Pal Ten"));
        assertTrue(AppStart.showsWhole(list, "Pal Nine") && AppStart.showsWhole(list, "Pal Ten"));
        // the title bar stands at the top, the search row under it and the list under that, with
        // the page's height left
        View title = follows.findViewById(R.id.topView);
        View searchRow = follows.findViewById(R.id.ll_search_item);
        assertTrue(top(title) + title.getHeight() <= top(searchRow));
        assertTrue(top(searchRow) + searchRow.getHeight() <= top(list));
        assertTrue(list.getHeight() > follows.getWindow().getDecorView().getHeight() / 2);

        follows.findViewById(R.id.ll_search_item).performClick();
        FriendSearchActivity search = Robolectric.buildActivity(FriendSearchActivity.class,
                shadowOf(follows).getNextStartedActivity()).setup().get();
        AppServerStandIn.answerNext("/api/user/follows/v2", FOLLOWS);
        ((EditText) search.findViewById(R.id.ed_search)).setText("Pal");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = search.findViewById(R.id.friends_list);
        AppStart.waitFor(() -> found.getChildCount() > 0);

        assertTrue(AppStart.textsOf(found).contains("Pal Nine"));
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
