package com.pelnoren.chunk.controller.activity.roomsub.accompany;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyRoomOnWheatData;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.After;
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

import java.util.concurrent.atomic.AtomicBoolean;

/** A user on a KTV room's mic queue leaves it from the room's mic-queue list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoomMicSequenceFragmentTest {

    private ActivityController<RoomActivity2> roomScreen;

    @After
    public void leaveRoom() {
        if (roomScreen != null) {
            roomScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the app's settings outlive the test in this process: the next test's user is new
        HelperUtils.getHelperAppInstance().remove("right_slip_guide");
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog asking(String question) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), question) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void leavingTheMicQueueFromTheList() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        // the user has seen the room's swipe guide twice and is not shown it again (a new user's
        // guide swipes the pages until tapped)
        HelperUtils.getHelperAppInstance().setShowRightSlipGuideForGeneralRoom();
        HelperUtils.getHelperAppInstance().setShowRightSlipGuideForGeneralRoom();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("1001", RoomConfig.RoomTypeEnum.Normal);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        roomScreen = Robolectric.buildActivity(RoomActivity2.class, next[0]).setup();
        RoomActivity2 room = roomScreen.get();
        // the user is on the mic queue with a song (as RoomActivity2Test puts them there); the room
        // registers its headset receiver from a background task, so the headset is plugged in once
        // it listens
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
        MembersAndMicSequenceManager queue = RoomManager.instance().getMembersAndMicSequenceManager();
        assertTrue(queue.isSelfOrderedInMicSequence());

        // the room's mic queue opens the mic-queue list
        room.onMicSequenceClicked();
        Intent list = shadowOf(room).getNextStartedActivity();
        assertEquals(RoomAccompanyAndMicActivity.class.getName(), list.getComponent().getClassName());
        RoomAccompanyAndMicActivity listScreen = Robolectric.buildActivity(RoomAccompanyAndMicActivity.class, list).setup().get();
        RoomMicSequenceFragment[] fragment = new RoomMicSequenceFragment[1];
        waitFor(() -> {
            for (Fragment f : listScreen.getSupportFragmentManager().getFragments()) {
                if (f instanceof RoomMicSequenceFragment) {
                    fragment[0] = (RoomMicSequenceFragment) f;
                }
            }
            return fragment[0] != null;
        });
        assertNotNull(fragment[0]);

        // the user deletes their own song (the row of their task) from the list and confirms
        fragment[0].onDeleteClick(new MicQueueUserEntity(new JSONObject().put("taskId", "task77").put("userId", 1)), false);
        String question = listScreen.getString(R.string.room_delete_song);
        waitFor(() -> asking(question) != null);
        Dialog confirm = asking(question);
        assertNotNull(confirm);
        withText(confirm.getWindow().getDecorView(), listScreen.getString(R.string.confirm)).performClick();
        waitFor(() -> !queue.isSelfOrderedInMicSequence());

        assertFalse(queue.isSelfOrderedInMicSequence());
    }
}
