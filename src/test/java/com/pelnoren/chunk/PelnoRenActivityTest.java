package com.pelnoren.chunk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultFragment;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.family.FamilyFragment;
import com.pelnoren.chunk.controller.fragment.homepage.home.PartyHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.profile.UserProfileFragmentV2;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A logged-in visitor on the home screen switches its tabs from the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class PelnoRenActivityTest {

    @Test
    public void bottomBarSwitchesTabs() {
        // what the visitor login leaves stored
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PartyHomeFragment.class, shown(activity));

        int[] tabs = {R.id.homeTabFeed, R.id.homeTabChat, R.id.homeTabFamily, R.id.homeTabMe, R.id.homeTabLive};
        Class<?>[] pages = {MoodHomeFragment.class, ChatDefaultFragment.class, FamilyFragment.class,
                UserProfileFragmentV2.class, PartyHomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // a user's taps are more than the bar's double-tap interval apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(pages[i], shown(activity));
        }
    }

    private static Class<?> shown(PelnoRenActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainerView).getClass();
    }
}
