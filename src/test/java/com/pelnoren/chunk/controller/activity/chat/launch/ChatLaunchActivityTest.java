package com.pelnoren.chunk.controller.activity.chat.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start-a-chat screen lists the users the user follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatLaunchActivityTest {

    @Test
    public void followedTabIsFilledAgainAfterTheScreenIsRecreated() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/api/chat/friends", "{\"friends\":[{\"userId\":21,\"nickname\":\"Bars Olek\",\"isOnline\":1}]}");
        ActivityController<ChatLaunchActivity> controller = Robolectric.buildActivity(ChatLaunchActivity.class).setup();
        AppStart.waitFor(() -> AppStart.textsOf(controller.get().findViewById(R.id.chatLaunchActivity_viewPager2)).contains("Bars Olek"));

        // the screen is turned: the pager shows the pages it saved, which load the list again
        AppServerStandIn.answerNext("/api/chat/friends", "{\"friends\":[{\"userId\":22,\"nickname\":\"Bars Mira\",\"isOnline\":1}]}");
        controller.recreate();
        ChatLaunchActivity screen = controller.get();
        View pager = screen.findViewById(R.id.chatLaunchActivity_viewPager2);
        SwipeRefreshSmartMoreLayout refresh = screen.findViewById(R.id.ll_container);
        AppStart.waitFor(() -> AppStart.textsOf(pager).contains("Bars Mira") && !refresh.isRefreshing());

        assertTrue(AppStart.textsOf(pager).contains("Bars Mira"));
        assertFalse(refresh.isRefreshing());
    }
}
