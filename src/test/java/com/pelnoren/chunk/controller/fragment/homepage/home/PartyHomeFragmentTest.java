package com.pelnoren.chunk.controller.fragment.homepage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.fragment.homepage.song.SongHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat.VoiceRoomHomeChatFragment;
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.game.VoiceRoomHomeGameFragment;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The party home's tab strip opens its pages; its chat tab lists the server's voice-chat rooms, a tapped one entered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PartyHomeFragmentTest {

    /** The three tabs stand side by side, each as wide as its name; a tap on each opens its page. */
    @Test
    public void tabsStandSideBySideAndOpenTheirPages() {
        PelnoRenActivity activity = home();
        RecyclerView tabs = activity.findViewById(R.id.partyHome_rv_roomTabView);
        ViewPager2 pager = activity.findViewById(R.id.partyHome_viewPager);
        PartyHomeFragment home = (PartyHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContainerView);
        int[] names = {R.string.tab_normal_room, R.string.tab_chat_room, R.string.chat_start_chat};
        Class<?>[] pages = {SongHomeFragment.class, VoiceRoomHomeGameFragment.class, VoiceRoomHomeChatFragment.class};
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View tab = tabs.getChildAt(i);
            assertTrue(AppStart.textsOf(tab).contains(activity.getString(names[i])));
            if (i > 0) {
                assertEquals(tabs.getChildAt(i - 1).getTop(), tab.getTop());
                assertTrue(tab.getLeft() >= tabs.getChildAt(i - 1).getRight());
            }
        }
        for (int i = names.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            // a user's taps are more than the strip's double-tap interval apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], home.getFragments().get(i).getClass());
            assertTrue(home.getFragments().get(i).isResumed());
        }
    }

    /**
     * The chat tab lists the server's two rooms: name, the family's nameplate for the room that has
     * one, code; a tap on a room enters it.
     */
    @Test
    public void chatTabListsTheServersRoomsAndEntersOne() {
        AppServerStandIn.answerNext("/v3/api/chat/rooms", "{\"rooms\":[" + room(2101, "Night Talk", "Owls") + "," + room(2102, "Morning Chat", null) + "]}");
        PelnoRenActivity activity = home();
        RecyclerView tabs = activity.findViewById(R.id.partyHome_rv_roomTabView);
        tabs.getChildAt(2).performClick();
        View screen = activity.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(screen, "Morning Chat"));
        for (String text : new String[]{"Night Talk", "Owls", "8101", "Morning Chat", "8102"}) {
            assertTrue(text, AppStart.showsWhole(screen, text));
        }
        View night = card(screen, "Night Talk");
        View morning = card(screen, "Morning Chat");
        assertTrue(night.findViewById(R.id.familyNameplateView).isShown());
        assertFalse(morning.findViewById(R.id.familyNameplateView).isShown());

        night.performClick();
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // the microphone step, granted, lets the entry go on to the room
        assertEquals(TransPagePermissionActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(TransPagePermissionActivity.class, next[0]).setup();
        AppStart.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(VoiceChatRoomActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("2101", AppServerStandIn.lastRequest("/v3/api/room/members").get("roomId"));
    }

    /**
     * The game tab's strip shows Family beside Hot when the server says so; a tap on Family asks
     * the server for the family rooms and lists its two.
     */
    @Test
    public void gameTabsFamilyTabListsTheFamilyRooms() {
        AppServerStandIn.answerNext("/v3/api/gameplay/rooms", "{\"showFamilyTag\":1,\"rooms\":[]}");
        AppServerStandIn.answerNext("/v3/api/family/rooms", "{\"rooms\":[" + room(2201, "Clan Hall", "Owls") + "," + room(2202, "Clan Den", "Owls") + "]}");
        PelnoRenActivity activity = home();
        RecyclerView tabs = activity.findViewById(R.id.partyHome_rv_roomTabView);
        tabs.getChildAt(1).performClick();
        PartyHomeFragment home = (PartyHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContainerView);
        AppStart.waitFor(() -> home.getFragments().get(1).getView() != null);
        RecyclerView strip = home.getFragments().get(1).getView().findViewById(R.id.voiceChatHomeFragment_rv_tabView);
        AppStart.waitFor(() -> strip.getChildCount() == 2);
        assertTrue(AppStart.textsOf(strip.getChildAt(1)).contains(activity.getString(R.string.family_title_name)));

        strip.getChildAt(1).performClick();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/family/rooms") != null);
        assertEquals("gameplay", AppServerStandIn.lastRequest("/v3/api/family/rooms").get("page"));
        View screen = activity.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(screen, "Clan Den"));
        assertTrue(AppStart.showsWhole(screen, "Clan Hall"));
        assertTrue(AppStart.showsWhole(screen, "Clan Den"));
    }

    /** The home screen, reached from the launcher by a visitor's login. */
    private static PelnoRenActivity home() {
        AppStart.mountStorage();
        PelnoRenActivity activity = (PelnoRenActivity) AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        AppStart.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.partyHome_rv_roomTabView)).getChildCount() == 3);
        return activity;
    }

    /** The card (the tapped view) that shows the text. */
    private static View card(View root, String text) {
        View view = find(root, text);
        while (view.getId() != R.id.voiceRoomHomeCardRoot) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String room(int id, String name, String family) {
        return "{\"roomId\":\"" + id + "\",\"roomCode\":\"" + (id + 6000) + "\",\"type\":\"chatRoom\",\"playMode\":\"chat\",\"name\":\"" + name
                + "\",\"memberNum\":3,\"owner\":{\"userId\":" + (id + 500) + ",\"nickname\":\"Host\"}"
                + (family == null ? "" : ",\"family\":{\"familyId\":9,\"level\":2,\"nameplate\":{\"id\":1,\"text\":\"" + family + "\"}}") + "}";
    }
}
