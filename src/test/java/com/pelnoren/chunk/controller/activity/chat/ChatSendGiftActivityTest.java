package com.pelnoren.chunk.controller.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.chat.Conversation;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.widget.page.ViewPageItemView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * In a one-to-one chat the gift panel lists the server's gifts; sending the chosen one asks the
 * server, and on its answer the gift goes into the chat as a gift message, shown as a gift row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendGiftActivityTest {

    @Test
    public void panelListsGiftsAndSendingOnePutsItInTheChat() {
        SignedInUser.signIn(1001, true);
        BaseUserConfig.ins().setAnswerUserId("2002");
        BaseUserEntity friend = new BaseUserEntity(2002, "Friend", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        Conversation conversation = IMManagerParty.instance().getExtChat().getOrCreateConversation(friend);
        List<PrivateAbstractMessage> shown = new ArrayList<>();
        conversation.subscribe(new Conversation.ConversationSubscriber() {
            @Override public void onMessageInserted(PrivateAbstractMessage message) { shown.add(message); }
            @Override public void onMessageUpdated(PrivateAbstractMessage message) { }
            @Override public void onMessageDeleted(boolean self, PrivateAbstractMessage message) { }
            @Override public void onBlacklistedOrBeBlacklisted(boolean isBlacklisted) { }
            @Override public void onBlockStatusChanged(boolean isBlockStatus) { }
            @Override public void onBlacklistedOrBeDisturbListed(boolean isDisturbListed) { }
            @Override public void onTargetUserInformationUpdated(BaseUserEntity targetUser) { }
        });

        Intent intent = ChatSendGiftActivity.buildOpenIntentParam(
                new Intent(RuntimeEnvironment.getApplication(), ChatSendGiftActivity.class), 1001, 2002);
        ChatSendGiftActivity activity = Robolectric.buildActivity(ChatSendGiftActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpViewPagerView);
        View loading = activity.findViewById(R.id.llLogoView);
        AppStart.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());

        // the user taps the gift, then send
        ((ViewPageItemView) pager.getChildAt(0)).getItemView().get(0).performClick();
        activity.findViewById(R.id.btSendView).performClick();
        AppStart.waitFor(() -> !shown.isEmpty());

        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof PrivateGiftMessage);
        assertEquals("Gift 1", ((PrivateGiftMessage) shown.get(0)).getName());

        // back in the chat the gift is a row of its own, with the gift's name
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("base_user_entity", friend);
        RecyclerView list = ((PullToRefreshRecyclerView) Robolectric.buildActivity(ChatActivity.class, chat).setup().get()
                .findViewById(R.id.chatActivity_ptr_content)).getRefreshableView();
        AppStart.waitFor(() -> list.getChildCount() > 0);
        assertTrue(AppStart.textsOf(list).contains("Gift 1"));
    }
}
