package com.pelnoren.chunk.controller.activity.room.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.InitType;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.adapter.room.RoomChatFragmentAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyRoomOnWheatData;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** A signed-in user enters a KTV room from outside, answered by the server stand-in, and uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoomActivity2Test {

    @Before
    public void signedInUser() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the launcher's environment check, passed on this screen size with the storage mounted
        // (8 GB, 2 GB free), sets up the app's folders
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        assertEquals(InitType.OK, DeviceConfig.getChickEnvironment());
    }

    /** Idles the main looper until done (or 10 s pass). */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<RoomActivity2> roomScreen;

    /** The user leaves the room: the screen ends, and the app is in no room for the next test. */
    @After
    public void leaveRoom() {
        if (roomScreen != null) {
            roomScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            roomScreen = null;
        }
    }

    /** Enters room 1001 as the app does from a room card and starts the screen it opens. */
    RoomActivity2 enterRoom() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("1001", RoomConfig.RoomTypeEnum.Normal);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(RoomActivity2.class.getName(), next[0].getComponent().getClassName());
        roomScreen = Robolectric.buildActivity(RoomActivity2.class, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return roomScreen.get();
    }

    @Test
    public void enteringARoomShowsItsNameAndCode() {
        RoomActivity2 room = enterRoom();

        // the name scrolls in a MarqueeTextView, whose first child shows it
        assertEquals("Room 1001", ((TextView) ((ViewGroup) room.findViewById(R.id.roomActivity_mtv_roomName)).getChildAt(0)).getText().toString());
        assertEquals(room.getString(R.string.str_no, "1001"), ((TextView) room.findViewById(R.id.room_head_id_tv)).getText().toString());
    }

    @Test
    public void requestingASongPutsTheUserOnTheMicQueue() {
        RoomActivity2 room = enterRoom();
        // a wired headset is plugged in: the room asks for one before a song; it registers its
        // headset receiver from a background task, so the headset is plugged in once it listens
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(plug).isEmpty());
        room.sendBroadcast(plug);
        shadowOf(Looper.getMainLooper()).idle();
        AccompanyInfo song = new AccompanyInfo();
        song.setBeatId(77);
        song.setName("Song");
        AtomicBoolean onMic = new AtomicBoolean();
        AccompanyRoomOnWheatData onWheat = new AccompanyRoomOnWheatData(room);
        onWheat.setRoomOnWheatListener(() -> onMic.set(true));

        onWheat.userRequestSongMic(song);
        waitFor(onMic::get);

        assertTrue(onMic.get());
        assertTrue(RoomManager.instance().getMembersAndMicSequenceManager().isSelfOrderedInMicSequence());
    }

    @Test
    public void aTextTypedInTheInputIsSentToTheRoomAndShownInItsChat() {
        RoomActivity2 room = enterRoom();
        room.onInputAreaClicked(0);
        Intent input = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(TextInputActivity.class.getName(), input.getComponent().getClassName());

        // the input screen returns the text with its send result (1030)
        shadowOf(room).receiveResult(input, 1030, new Intent().putExtra("input_text", "hello room"));
        shadowOf(Looper.getMainLooper()).idle();
        // a new user first closes the swipe guide, then swipes to the chat page
        room.findViewById(R.id.roomActivity_fl_guideKnown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager2) room.findViewById(R.id.roomActivity_vp2_content)).setCurrentItem(RoomActivity2.CHAT_PAGE_POSITION, false);
        shadowOf(Looper.getMainLooper()).idle();
        RoomChatFragmentAdapter chat = (RoomChatFragmentAdapter) ((RecyclerView) room.findViewById(R.id.chatFragment_rv_groupContent)).getAdapter();
        assertEquals(1, chat.getItemCount());
        MemberChatMessage sent = (MemberChatMessage) chat.getItem(0);
        assertEquals("hello room", sent.getTextContent().toString());
        assertEquals(1, sent.getSender().getUserId());
        // 1: the room's IM group took it (2 sending, 3 failed)
        assertEquals(1, sent.getState());
    }
}
