package com.pelnoren.chunk.controller.activity.voicechat.room;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGiftMessage;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.dialog.room.ChatRoomGiftPanelDialog;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A seated user sends a gift from the room's gift panel: with no coins, the visitor is asked to
 * recharge; accepted, the server's gift message runs the gift track through its animation.
 */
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

    /** The user enters the room and takes its first seat, so the gift panel, opened, has a receiver. */
    private ChatRoomGiftPanelDialog giftPanelOfTheSeatedUser() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2002", RoomConfig.RoomTypeEnum.VoiceChat);
        roomScreen = VoiceChatRoomActivityTest.followEntry(host);
        VoiceChatRoomActivityTest.takeSeat(roomScreen, 0);
        // the gift button opens the panel, which lists the server's gifts
        roomScreen.get().findViewById(R.id.voiceChatRoomActivity_iv_gift).performClick();
        waitFor(() -> giftPanel(roomScreen.get()) != null && giftPanel(roomScreen.get()).getView() != null);
        ChatRoomGiftPanelDialog panel = giftPanel(roomScreen.get());
        assertNotNull(panel);
        assertTrue(hasText(panel.getView(), "Gift 1"));
        return panel;
    }

    @Test
    public void aVisitorWithNoCoinsSendingAGiftIsAskedToRecharge() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        VoiceChatRoomActivityTest.deviceReady();
        ChatRoomGiftPanelDialog panel = giftPanelOfTheSeatedUser();
        // the gift is sent to the seated user; the server refuses it for want of coins and the
        // room asks the visitor to recharge
        panel.getView().findViewById(R.id.tvSend).performClick();
        String recharge = roomScreen.get().getString(R.string.room_gift_kbean_recharge);
        waitFor(() -> rechargeAsked(recharge));
        assertTrue(rechargeAsked(recharge));
    }

    @Test
    public void aGiftSentStaysOnTheGiftTrackThroughItsAnimation() throws Exception {
        // signed in to IM, and frames only as the clock moves (unpaused, Robolectric moves the clock
        // a frame with each frame asked for, so one idle plays the track's 5.5 s through)
        VoiceChatRoomActivityTest.gameRoomUser();
        ChatRoomGiftPanelDialog panel = giftPanelOfTheSeatedUser();
        AppServerStandIn.answerNext("/v3/api/room/gifts", "{\"kdNum\":480}");
        panel.getView().findViewById(R.id.tvSend).performClick();
        waitFor(() -> BaseUserConfig.ins().getKdNum() == 480);
        // the server tells the room's group of the gift: from the user to the user on the first seat
        JSONObject user = new JSONObject().put("userId", 1).put("nickname", "User 1");
        SignedInUser.serverSends("chat2002", "2002", "chatRoom", VoiceChatRoomGiftMessage.ACTION, user, new JSONObject()
                .put("userGifts", new JSONArray().put(new JSONObject().put("user", user).put("giftId", 1).put("giftCount", 1))));
        View track = roomScreen.get().findViewById(R.id.voiceChatRoomMain_giftTrack1);
        waitFor(() -> track.getVisibility() == View.VISIBLE);

        VoiceChatRoomActivityTest.play(roomScreen, 5000, () -> !track.isShown());
        assertTrue(track.isShown() && track.getHeight() > 0);
        assertTrue(hasText(track, "User 1"));
        // the sender's name, the receiver's and the gift's count stand in a row
        View sender = track.findViewById(R.id.giftTrackSenderNickname);
        View receiver = track.findViewById(R.id.giftTrackReceiverNickname);
        View count = track.findViewById(R.id.giftTrackGiftCount);
        assertTrue(sender.getRight() <= receiver.getLeft() && receiver.getRight() <= count.getLeft());
        VoiceChatRoomActivityTest.play(roomScreen, 1000, () -> !track.isShown());
        assertEquals(View.INVISIBLE, track.getVisibility());
    }
}
