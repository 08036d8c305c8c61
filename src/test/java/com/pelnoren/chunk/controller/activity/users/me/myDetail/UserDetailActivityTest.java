package com.pelnoren.chunk.controller.activity.users.me.myDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyUpdateActivityTest;
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity;
import com.pelnoren.chunk.controller.activity.users.me.InterestLabelActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * From the Me tab, the user's own page and its details page: the details' Personalized row opens
 * the personalized labels, whose chosen ones the details page then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    /**
     * A tap on Personalized opens the personalized labels (it opened nothing); two of the three
     * tapped and saved are sent to the server and shown under Personalized on the details page.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void personalizedOpensTheLabelsWhoseTwoChosenShowOnTheDetailsPage() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        VoiceChatRoomActivityTest.tap(home.findViewById(R.id.homeTabMe));
        AppStart.waitFor(() -> home.findViewById(R.id.mFlUserPageAvatarView) != null);
        VoiceChatRoomActivityTest.tap(home.findViewById(R.id.mFlUserPageAvatarView));
        Activity own = AppStart.nextScreen(UserHomePagerV2Activity.class).get();
        View edit = own.findViewById(R.id.mTvUserPageOperateBtn);
        AppStart.waitFor(() -> edit.isShown() && !edit.isLayoutRequested());
        VoiceChatRoomActivityTest.tap(edit);
        Activity detail = AppStart.nextScreen(UserDetailActivity.class).get();
        // the server's answer read: the page in place of its network failure view
        AppStart.waitFor(() -> detail.findViewById(R.id.include_network_fail).getVisibility() == View.GONE);

        AppServerStandIn.answerNext("/api/personalities", "{\"items\":[{\"itemId\":1,\"title\":\"Night owl\"},"
                + "{\"itemId\":2,\"title\":\"Foodie\"},{\"itemId\":3,\"title\":\"Gamer\"}]}");
        VoiceChatRoomActivityTest.tap(detail.findViewById(R.id.personalized_layout));
        ActivityController<InterestLabelActivity> labels = AppStart.nextScreen(InterestLabelActivity.class);
        View page = labels.get().getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(page, "Gamer"));
        assertTrue(AppStart.showsWhole(page, labels.get().getString(R.string.personalized)));
        // a user's pause between taps: a control drops a click within 0.5 s of its last one
        for (String label : new String[]{"Night owl", "Gamer", labels.get().getString(R.string.save)}) {
            VoiceChatRoomActivityTest.tap(AccompanyUpdateActivityTest.textView(page, label));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        AppStart.waitFor(() -> labels.get().isFinishing());
        assertEquals("1,3", AppServerStandIn.lastRequest("/api/user/personalities").get("itemIds"));

        // the system hands the labels' result to the details page
        shadowOf(detail).receiveResult(labels.getIntent(), shadowOf(labels.get()).getResultCode(), shadowOf(labels.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup chosen = detail.findViewById(R.id.personalized);
        AppStart.waitFor(() -> chosen.getChildCount() == 2 && !chosen.isLayoutRequested());
        assertEquals(List.of("Night owl", "Gamer"), AppStart.textsOf(chosen));
        assertTrue(AppStart.showsWhole(chosen, "Night owl") && AppStart.showsWhole(chosen, "Gamer"));
    }

    /** The personalized tags that the server holds for the user show under Personalized on the details page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void serversPersonalizedTagsShowOnTheDetailsPage() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/api/user/information", "{\"userId\":7,\"nickname\":\"User 7\",\"profile\":{},"
                + "\"tags\":[{\"itemId\":2,\"title\":\"Foodie\"}]}");
        Activity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        ViewGroup tags = detail.findViewById(R.id.personalized);
        AppStart.waitFor(() -> tags.getChildCount() == 1);
        assertEquals(List.of("Foodie"), AppStart.textsOf(tags));
    }
}
