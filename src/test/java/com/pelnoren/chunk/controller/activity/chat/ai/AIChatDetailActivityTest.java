package com.pelnoren.chunk.controller.activity.chat.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage;
import com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatConfigEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In the chat with the AI character the user types a question and taps send: it goes to the
 * server, and the chat the server answers with is shown and stored as the user's message.
 */
@RunWith(RobolectricTestRunner.class)
public class AIChatDetailActivityTest {

    @Test
    public void questionIsSentShownAndStored() {
        SignedInUser.signIn(1001, true);
        BaseUserEntity ai = new BaseUserEntity(IMConstant.UserID.xiaoPa, "AI", "", 0, 0, 0L, 0, 0L, 0, 0, 0);
        AIChatDetailActivity activity = Robolectric.buildActivity(AIChatDetailActivity.class,
                AIChatDetailContract.Companion.buildIntent(RuntimeEnvironment.getApplication(), ai, 0, -1)).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.aiChatDetailActivity_ptrrv_content)).getRefreshableView();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.aiChatDetailActivity_nsfl_state)));
        int before = list.getAdapter().getItemCount();

        ((EditText) activity.findViewById(R.id.aiChatDetailActivity_at2_et_input)).setText("what song?");
        activity.findViewById(R.id.aiChatDetailActivity_at2_v_send).performClick();
        AppStart.waitFor(() -> list.getAdapter().getItemCount() > before);

        // the question and the AI's reply-to-come
        assertEquals(before + 2, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(before);
        assertTrue(row.getHeight() > 0 && row.getBottom() <= list.getHeight());
        assertTrue(IMManagerParty.instance().getExtChat().getOrCreateAI2ChatConversation(ai).queryNewestMessages(0).stream()
                .anyMatch(m -> m instanceof AIChatTextMessage && "what song?".equals(((AIChatTextMessage) m).getText())));
    }

    @Test
    public void chatOpensWhenTheServerGivesTheAiNoRecommends() throws Exception {
        SignedInUser.signIn(1001, true);
        // as the server's AI members list gives it: the character has no recommended questions
        BaseUserConfig.ins().setAiXiaoPaConfig(new AIChatConfigEntity(new JSONObject(
                "{\"userId\":-5,\"nickname\":\"Xiao Pa\",\"description\":\"Let us chat\",\"recommends\":[]}")));
        BaseUserEntity ai = new BaseUserEntity(IMConstant.UserID.xiaoPa, "AI", "", 0, 0, 0L, 0, 0L, 0, 0, 0);
        AIChatDetailActivity activity = Robolectric.buildActivity(AIChatDetailActivity.class,
                AIChatDetailContract.Companion.buildIntent(RuntimeEnvironment.getApplication(), ai, 0, -1)).setup().get();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.aiChatDetailActivity_nsfl_state)));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.aiChatDetailActivity_at2_et_input).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.aiChatDetailActivity_llTips).getVisibility());
    }
}
