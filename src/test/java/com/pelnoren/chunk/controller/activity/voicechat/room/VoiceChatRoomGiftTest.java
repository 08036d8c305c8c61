package com.pelnoren.chunk.controller.activity.voicechat.room;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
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
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.dialog.room.ChatRoomGiftPanelDialog;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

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

/** A seated visitor with no coins sends a gift from the room's gift panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceChatRoomGiftTest {

    private ActivityController<VoiceChatRoomActivity> roomScreen;

    @After
    public void leaveRoom() {
        if (roomScreen != null) {
            roomScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ChatRoomGiftPanelDialog giftPanel(FragmentActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatRoomGiftPanelDialog) {
                return (ChatRoomGiftPanelDialog) f;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean rechargeAsked(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aVisitorWithNoCoinsSendingAGiftIsAskedToRecharge() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2002", RoomConfig.RoomTypeEnum.VoiceChat);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        Robolectric.buildActivity(TransPagePermissionActivity.class, next[0]).setup();
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        roomScreen = Robolectric.buildActivity(VoiceChatRoomActivity.class, next[0]).setup();
        VoiceChatRoomActivity room = roomScreen.get();
        VoiceChatRoomPresenter presenter = (VoiceChatRoomPresenter) room.mPresenter;
        waitFor(() -> presenter.mModel.provideConsole() != null);
        VoiceChatRoomConsole console = presenter.mModel.provideConsole();
        // the user takes the first seat, so the panel has a receiver
        presenter.processSeatClicked(0, null, false);
        waitFor(() -> console.member().queryMemberBySeatIndex(0) != null);

        // the gift button opens the panel, which lists the server's gifts
        room.findViewById(R.id.voiceChatRoomActivity_iv_gift).performClick();
        waitFor(() -> giftPanel(room) != null && giftPanel(room).getView() != null);
        ChatRoomGiftPanelDialog panel = giftPanel(room);
        assertNotNull(panel);
        assertTrue(hasText(panel.getView(), "Gift 1"));
        // the gift is sent to the seated user; the server refuses it for want of coins and the
        // room asks the visitor to recharge
        panel.getView().findViewById(R.id.tvSend).performClick();
        String recharge = room.getString(R.string.room_gift_kbean_recharge);
        waitFor(() -> rechargeAsked(recharge));
        assertTrue(rechargeAsked(recharge));
    }
}
