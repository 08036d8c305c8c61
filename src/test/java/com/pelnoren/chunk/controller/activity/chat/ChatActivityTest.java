package com.pelnoren.chunk.controller.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * In a one-to-one chat the user types a text and taps send: the message shows in the chat list
 * and is stored in the conversation; a visitor is sent to log in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void typedTextIsSentShownAndStored() {
        SignedInUser.signIn(1001, true);
        BaseUserEntity friend = new BaseUserEntity(2002, "Friend", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("base_user_entity", friend);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.chatActivity_ptr_content)).getRefreshableView();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.chatActivity_sfl_state)));
        int before = list.getAdapter().getItemCount();

        ((EditText) activity.findViewById(R.id.chatActivity_et_textInput)).setText("hello there");
        activity.findViewById(R.id.chatActivity_tv_send).performClick();
        AppStart.waitFor(() -> list.getAdapter().getItemCount() > before);

        assertEquals(before + 1, list.getAdapter().getItemCount());
        // the sent message's row is seen in the list
        View row = list.getLayoutManager().findViewByPosition(before);
        assertTrue(row.getHeight() > 0 && row.getBottom() <= list.getHeight());
        PrivateTextMessage stored = (PrivateTextMessage) IMManagerParty.instance().getExtChat()
                .getOrCreateConversation(friend).queryNewestMessages(1, BaseUserConfig.ins().newUserEntity()).get(0);
        assertEquals("hello there", stored.getText());
    }

    @Test
    public void visitorTappingSendIsAskedToLogInAndNothingIsSent() {
        SignedInUser.signIn(1001, true);
        BaseUserConfig.ins().updateLoginFlavourCode(OtherConfig.LoginType.Visitor);
        BaseUserEntity friend = new BaseUserEntity(2002, "Friend", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("base_user_entity", friend);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.chatActivity_sfl_state)));

        ((EditText) activity.findViewById(R.id.chatActivity_et_textInput)).setText("hello there");
        activity.findViewById(R.id.chatActivity_tv_send).performClick();
        AppStart.waitFor(() -> false, 5_000);

        assertEquals(LoginCheckActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(IMManagerParty.instance().getExtChat().getOrCreateConversation(friend)
                .queryNewestMessages(1, BaseUserConfig.ins().newUserEntity()).isEmpty());
    }
}
