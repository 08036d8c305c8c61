package com.pelnoren.chunk.controller.activity.voicechat.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.InitType;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** A signed-in user enters a voice-chat room, answered by the server stand-in, takes a seat, and leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceChatRoomActivityTest {

    private ActivityController<VoiceChatRoomActivity> roomScreen;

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

    /** The user leaves the room: the screen ends. */
    @After
    public void leaveRoom() {
        if (roomScreen != null) {
            roomScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    /** Enters room 2001 from a screen of the app, as EnterRoomUtils does; returns its console. */
    private VoiceChatRoomConsole enterRoom() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2001", RoomConfig.RoomTypeEnum.VoiceChat);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        // the microphone step: granted, it lets the entry go on
        assertEquals(TransPagePermissionActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(TransPagePermissionActivity.class, next[0]).setup();
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(VoiceChatRoomActivity.class.getName(), next[0].getComponent().getClassName());
        roomScreen = Robolectric.buildActivity(VoiceChatRoomActivity.class, next[0]).setup();
        VoiceChatRoomPresenter presenter = (VoiceChatRoomPresenter) roomScreen.get().mPresenter;
        waitFor(() -> presenter.mModel.provideConsole() != null);
        VoiceChatRoomConsole console = presenter.mModel.provideConsole();
        assertEquals("2001", console.room().provideRoomId());
        return console;
    }

    @Test
    public void enteringAVoiceChatRoomAndTakingASeat() {
        VoiceChatRoomConsole console = enterRoom();
        VoiceChatRoomPresenter presenter = (VoiceChatRoomPresenter) roomScreen.get().mPresenter;

        // the user taps the first empty seat of this free-seat room
        presenter.processSeatClicked(0, null, false);
        waitFor(() -> console.member().queryMemberBySeatIndex(0) != null);

        VoiceChatRoomMemberEntity seated = console.member().queryMemberBySeatIndex(0);
        assertNotNull(seated);
        assertEquals(1, seated.getUserId());
    }

    /** Leaving: back asks first, with the recommended rooms, each tab a page of the whole pager. */
    @Test
    public void leavingTheRoomShowsTheRecommendedRoomsPages() {
        enterRoom();
        roomScreen.get().onBackPressed();
        ViewPager2[] pager = new ViewPager2[1];
        waitFor(() -> (pager[0] = shownPager()) != null && ((ViewGroup) pager[0].getChildAt(0)).getChildCount() > 0);
        View page = ((ViewGroup) pager[0].getChildAt(0)).getChildAt(0);
        assertEquals(pager[0].getHeight(), page.getHeight());
    }

    private static ViewPager2 shownPager() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View pager = dialog.isShowing() ? dialog.findViewById(R.id.viewPage2) : null;
            if (pager instanceof ViewPager2) {
                return (ViewPager2) pager;
            }
        }
        return null;
    }
}
