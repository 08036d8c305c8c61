package com.pelnoren.chunk.controller.activity.users.dress.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.users.dress.collect.DressCollectionCollectActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Me -> dress collection: the page opens with its pages, and its reward entry opens the reward page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DressCollectionActivityTest {

    @Test
    public void theRewardPageShowsItsPagesOverItsTabBar() {
        SignedInUser.signIn(1, false);
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DressCollectionActivity.Companion.open(me, null, DressCollectionContract.DressType.Pendant, false);
        DressCollectionActivity collection = Robolectric.buildActivity(DressCollectionActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        // its pager lays out its first page (a page that did not fill the pager crashed it)
        View pages = collection.findViewById(R.id.dressCollectionContent);
        ViewGroup pageList = (ViewGroup) ((ViewGroup) pages).getChildAt(0);
        AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pageList.getChildCount() > 0;
        });
        assertTrue(pageList.getChildCount() > 0);

        collection.findViewById(R.id.dressCollectionRewardLayout).performClick();
        Intent next = shadowOf(collection).getNextStartedActivity();
        assertEquals(DressCollectionCollectActivity.class.getName(), next.getComponent().getClassName());
        DressCollectionCollectActivity reward = Robolectric.buildActivity(DressCollectionCollectActivity.class, next).setup().get();
        View rewardPages = reward.findViewById(R.id.mDressCollectionCollectViewPager2);
        View tabBar = reward.findViewById(R.id.mDressCollectionBottomBarScrollRoot);
        AppStart.waitFor(() -> rewardPages.getHeight() > 0);

        // the tab bar stands at the foot, the pages take most of the screen above it
        int screen = reward.getWindow().getDecorView().getHeight();
        assertEquals(screen, tabBar.getBottom());
        assertTrue(tabBar.getHeight() < screen / 4);
        assertTrue(rewardPages.getHeight() > screen / 2);
        int[] at = new int[2];
        rewardPages.getLocationInWindow(at);
        assertTrue(at[1] + rewardPages.getHeight() <= tabBar.getTop());
    }
}
