package com.pelnoren.chunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultFragment;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.family.FamilyFragment;
import com.pelnoren.chunk.controller.fragment.homepage.home.PartyHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.profile.UserProfileFragmentV2;
import com.pelnoren.chunk.controller.fragment.notice.NoticeActivity;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * A logged-in visitor on the home screen switches its tabs from the bottom bar; told of new notices,
 * the home rings its bell, whose tap lists them.
 */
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newNoticesRingTheBellAndItsTapListsThem() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/api/user/online", Map.of("noticeNum", 2));
        AppServerStandIn.answerNext("/api/notice", Map.of("list", List.of(
                Map.of("noticeId", "12", "title", "Party tonight", "intro", "Join at eight", "publishTime", 1700000200),
                Map.of("noticeId", "11", "title", "Welcome", "intro", "Sing with friends", "publishTime", 1700000100))));
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        ViewGroup bell = activity.findViewById(R.id.partyHome_nb_notice);
        LottieAnimationView shake = (LottieAnimationView) bell.getChildAt(0);
        ViewGroup lamp = (ViewGroup) bell.getChildAt(1);
        // the home asks the server on start: two new notices shake the bell with its animation from
        // the assets, and once it has played the bell's lamp shows a dot
        SignedInUser.idleUntil(() -> shake.getComposition() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shake.getComposition());
        assertEquals(1, lamp.getChildCount());
        assertEquals(1f, lamp.getAlpha(), 0f);

        bell.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), opened.getComponent().getClassName());
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, opened).setup().get();
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        SignedInUser.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private static Class<?> shown(PelnoRenActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainerView).getClass();
    }
}
