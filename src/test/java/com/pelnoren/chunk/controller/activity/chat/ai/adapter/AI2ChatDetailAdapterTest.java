package com.pelnoren.chunk.controller.activity.chat.ai.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chat with a chatting AI character: its rows follow the messages and the AI's pending reply. */
@RunWith(RobolectricTestRunner.class)
public class AI2ChatDetailAdapterTest {

    private static final BaseUserEntity SELF = new BaseUserEntity(1001, "Me", "", 0, 0, 0L, 0, 0L, 0, 0, 0);
    private static final BaseUserEntity AI = new BaseUserEntity(IMConstant.UserID.xiaoPa, "AI", "", 0, 0, 0L, 0, 0L, 0, 0, 0);

    static RecyclerView shown(RecyclerView.Adapter<?> adapter) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static AbsAIChatMessage message(BaseUserEntity sender, long id, boolean deleted) {
        AIChatTextMessage message = new AIChatTextMessage.Builder(1L, id, "text " + id).setSender(sender).build();
        message.setDeleted(deleted);
        return message;
    }

    @Test
    public void emptyChatDropsTheLoadingRowWhenTheUserIsKnown() {
        AI2ChatDetailAdapter adapter = new AI2ChatDetailAdapter();
        adapter.refresh(null, null, false);
        RecyclerView list = shown(adapter);

        adapter.updateSelfUserInformation(SELF, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, adapter.getItemCount());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void deletedQuestionAfterTheReplyShowsTheLoadingRow() {
        AI2ChatDetailAdapter adapter = new AI2ChatDetailAdapter();
        adapter.updateSelfUserInformation(SELF, null);
        adapter.updateTargetUserInformation(AI);
        List<AbsAIChatMessage> messages = new ArrayList<>(List.of(message(SELF, 1, false), message(AI, 2, false)));
        adapter.refresh(new ArrayList<>(messages), messages, false);
        RecyclerView list = shown(adapter);

        adapter.appendItemToLast(message(SELF, 3, true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, adapter.getItemCount());
        assertEquals(3, list.getChildCount());
    }
}
