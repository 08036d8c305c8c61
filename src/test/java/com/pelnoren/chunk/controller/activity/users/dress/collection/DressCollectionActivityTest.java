package com.pelnoren.chunk.controller.activity.users.dress.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewChatBubbleActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyUpdateActivityTest;
import com.pelnoren.chunk.controller.activity.users.dress.collect.DressCollectionCollectActivity;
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

/**
 * Me -> dress collection: the page shows my decorations in its pager between its reward entry and its
 * tab bar, and its reward entry opens the reward page, whose named tabs stand at its foot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DressCollectionActivityTest {

    @Test
    public void myDecorationsShowAndTheRewardPageShowsItsPagesOverItsTabBar() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/api/user/decoration/treasure", "{\"user\":{\"userId\":1},\"acquired\":{\"decorations\":["
                + "{\"decorationId\":5,\"name\":\"Gold crown\",\"type\":\"pendant\"},{\"decorationId\":6,\"name\":\"Star halo\",\"type\":\"pendant\"}]}}");
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DressCollectionActivity.Companion.open(me, null, DressCollectionContract.DressType.Pendant, false);
        DressCollectionActivity collection = Robolectric.buildActivity(DressCollectionActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        View screen = collection.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(screen, "Star halo"));

        // both decorations stand whole in the pager, which lies between the reward entry and the tab bar
        assertTrue(AppStart.showsWhole(screen, "Gold crown") && AppStart.showsWhole(screen, "Star halo"));
        View pages = collection.findViewById(R.id.dressCollectionContent);
        View reward = collection.findViewById(R.id.dressCollectionRewardLayout);
        View tabs = collection.findViewById(R.id.mDressCollectionBottomBarScrollRoot);
        assertTrue(top(reward) + reward.getHeight() <= top(pages) && top(pages) + pages.getHeight() <= top(tabs));
        assertNull(AppStart.coveringView(reward));
        assertTrue(AppStart.showsWhole(tabs, collection.getString(R.string.dress_head_pendant_str)));

        reward.performClick();
        Intent next = shadowOf(collection).getNextStartedActivity();
        assertEquals(DressCollectionCollectActivity.class.getName(), next.getComponent().getClassName());
        DressCollectionCollectActivity rewardPage = Robolectric.buildActivity(DressCollectionCollectActivity.class, next).setup().get();
        View rewardPages = rewardPage.findViewById(R.id.mDressCollectionCollectViewPager2);
        View tabBar = rewardPage.findViewById(R.id.mDressCollectionBottomBarScrollRoot);
        AppStart.waitFor(() -> rewardPages.getHeight() > 0);

        // the tab bar stands at the foot with its tabs named, the pages take most of the screen above it
        int height = rewardPage.getWindow().getDecorView().getHeight();
        assertEquals(height, tabBar.getBottom());
        assertTrue(tabBar.getHeight() < height / 4);
        assertTrue(AppStart.showsWhole(tabBar, rewardPage.getString(R.string.dress_head_pendant_str)));
        assertTrue(rewardPages.getHeight() > height / 2);
        assertTrue(top(rewardPages) + rewardPages.getHeight() <= tabBar.getTop());
    }

    /**
     * Of my two chat bubbles one has expired: applying it in its preview fails with the expiry
     * errno, the preview returns, and the collection drops it and still shows the other one.
     */
    @Test
    public void anExpiredBubbleLeavesTheCollectionWithTheOtherOne() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/api/user/decoration/treasure", "{\"user\":{\"userId\":1},\"acquired\":{\"decorations\":["
                + "{\"decorationId\":5,\"name\":\"Pink cloud\"},{\"decorationId\":6,\"name\":\"Blue wave\"}]}}");
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DressCollectionActivity.Companion.open(me, null, DressCollectionContract.DressType.BUBBLE, false);
        DressCollectionActivity collection = Robolectric.buildActivity(DressCollectionActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        View screen = collection.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(screen, "Pink cloud"));

        VoiceChatRoomActivityTest.tap(AccompanyUpdateActivityTest.textView(screen, "Pink cloud"));
        Intent[] started = new Intent[1];
        AppStart.waitFor(() -> (started[0] = shadowOf(collection).getNextStartedActivity()) != null);
        assertEquals(PreviewChatBubbleActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<PreviewChatBubbleActivity> preview = Robolectric.buildActivity(PreviewChatBubbleActivity.class, started[0]).setup();
        AppServerStandIn.failNext("/api/user/decorations/apply", 450014, "Expired");
        preview.get().findViewById(R.id.previewChatBubbleActivity_tv_get).performClick();
        AppStart.waitFor(() -> preview.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview.get()).getResultCode());
        shadowOf(collection).receiveResult(started[0], Activity.RESULT_OK, shadowOf(preview.get()).getResultIntent());
        AppStart.waitFor(() -> !AppStart.showsWhole(screen, "Pink cloud"));

        // the other bubble stays in the collection
        assertTrue(AppStart.showsWhole(screen, "Blue wave"));
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
