package com.pelnoren.chunk.controller.activity.users.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyUpdateActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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

    /** Unfollowed from the follow search, a user's row on the follow list beneath shows the new relation too. */
    @Test
    public void unfollowingFromTheSearchUpdatesTheFollowList() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/user/follows/v2", FOLLOWS);
        FragmentActivity profile = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserAttentionActivity.launchAct(profile, false);
        UserAttentionActivity follows = Robolectric.buildActivity(UserAttentionActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = follows.findViewById(R.id.attention_list);
        AppStart.waitFor(() -> AppStart.textsOf(list).contains("Pal Nine"));
        String following = follows.getString(R.string.user_has_attention);
        String follow = follows.getString(R.string.attention);
        assertTrue(AppStart.textsOf(rowOf(list, "Pal Nine")).contains(following));

        follows.findViewById(R.id.ll_search_item).performClick();
        FriendSearchActivity search = Robolectric.buildActivity(FriendSearchActivity.class,
                shadowOf(follows).getNextStartedActivity()).setup().get();
        AppServerStandIn.answerNext("/api/user/follows/v2", FOLLOWS);
        ((EditText) search.findViewById(R.id.ed_search)).setText("Pal");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = search.findViewById(R.id.friends_list);
        AppStart.waitFor(() -> rowOf(found, "Pal Nine") != null);
        VoiceChatRoomActivityTest.tap(rowOf(found, "Pal Nine").findViewById(R.id.ll_relation));
        Dialog[] sure = new Dialog[1];
        AppStart.waitFor(() -> (sure[0] = ShadowDialog.getLatestDialog()) != null && sure[0].isShowing());
        AppServerStandIn.answerNext("/api/user/follows", "{\"relationShip\":0}");
        VoiceChatRoomActivityTest.tap(AccompanyUpdateActivityTest.textView(sure[0].getWindow().getDecorView(), follows.getString(R.string.confirm)));

        AppStart.waitFor(() -> AppStart.textsOf(rowOf(list, "Pal Nine")).contains(follow));
        assertTrue(AppStart.textsOf(rowOf(list, "Pal Nine")).contains(follow));
    }

    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.textsOf(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
