package com.pelnoren.chunk.controller.activity.chat.ai.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Chat tab's AI entry lists the AI members the server gives, one row each; a tap on one opens its chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AiChatListActivityTest {

    @Test
    public void aiEntryListsTheServersAiMembersAndOpensOnesChat() {
        SignedInUser.signIn(1001, false);
        PelnoRenActivity home = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        home.findViewById(R.id.homeTabChat).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.chatDefaultAdapter_ll_aiFriend) != null);
        // given only now: the app's start asks for the same members (AppConfigData) and would take a
        // reply given before it
        AppServerStandIn.answerNext("/api/ai/chat/members", "{\"list\":["
                + "{\"userId\":-3,\"nickname\":\"Ask AI\",\"description\":\"Ask me anything\",\"chatMembers\":12},"
                + "{\"userId\":-5,\"nickname\":\"Xiao Pa\",\"description\":\"Let us chat\",\"chatMembers\":3400}]}");
        home.findViewById(R.id.chatDefaultAdapter_ll_aiFriend).performClick();
        AiChatListActivity ais = Robolectric.buildActivity(AiChatListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = ais.findViewById(R.id.recyclerView);
        AppStart.waitFor(() -> list.getChildCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(0).getHeight() > 0 && list.getChildAt(1).getTop() >= list.getChildAt(0).getBottom());
        assertTrue(AppStart.textsOf(list).containsAll(java.util.List.of("Ask AI", "Ask me anything", "Xiao Pa", "Let us chat")));

        list.getChildAt(1).performClick();
        Intent chat = shadowOf(ais).getNextStartedActivity();
        assertEquals(AIChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(-5, ((BaseUserEntity) chat.getParcelableExtra("base_user_entity")).getUserId());
    }
}
