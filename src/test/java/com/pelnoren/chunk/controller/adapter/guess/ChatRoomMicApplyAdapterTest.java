package com.pelnoren.chunk.controller.adapter.guess;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomMicApplyDialogFragment;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room owner's list of users asking for a mic seat, numbered in queue order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatRoomMicApplyAdapterTest {

    /** The first applicant cancels: the ones after move up and are numbered from 1 again. */
    @Test
    public void applicantsAfterACancelledOneAreNumberedAgain() {
        SignedInUser.signIn(1, false);
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppServerStandIn.answerNext("/v3/api/room/seat/apply/list", "{\"users\":["
                + "{\"userId\":11,\"nickname\":\"A\",\"portrait\":\"\"},{\"userId\":12,\"nickname\":\"B\",\"portrait\":\"\"},"
                + "{\"userId\":13,\"nickname\":\"C\",\"portrait\":\"\"}]}");
        ChatRoomMicApplyDialogFragment applies = ChatRoomMicApplyDialogFragment.make(room, "2002",
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat, VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.ApplyWheat, true, () -> { });
        try {
            DialogHint.make(applies).show();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = applies.requireView().findViewById(R.id.rvChatRoomMicApplyMic);
            waitFor(() -> list.getChildCount() == 3);

            applies.removeAdapterData("11");
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvChatRoomMicApplyAvatar)).getText().toString());
            assertEquals("2", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvChatRoomMicApplyAvatar)).getText().toString());
        } finally {
            DialogHint.hideOwnDialog(room);
        }
    }
}
