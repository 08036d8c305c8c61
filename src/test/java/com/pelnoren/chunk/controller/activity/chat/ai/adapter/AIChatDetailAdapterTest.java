package com.pelnoren.chunk.controller.activity.chat.ai.adapter;

import static com.pelnoren.chunk.controller.activity.chat.ai.adapter.AI2ChatDetailAdapterTest.message;
import static com.pelnoren.chunk.controller.activity.chat.ai.adapter.AI2ChatDetailAdapterTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chat with the question AI character: its rows follow the messages and the AI's pending reply. */
@RunWith(RobolectricTestRunner.class)
public class AIChatDetailAdapterTest {

    private static final BaseUserEntity SELF = new BaseUserEntity(1001, "Me", "", 0, 0, 0L, 0, 0L, 0, 0, 0);
    private static final BaseUserEntity AI = new BaseUserEntity(IMConstant.UserID.aiChat, "AI", "", 0, 0, 0L, 0, 0L, 0, 0, 0);

    @Test
    public void emptyChatDropsTheLoadingRowWhenTheUserIsKnown() {
        AIChatDetailAdapter adapter = new AIChatDetailAdapter();
        adapter.refresh(null, null, null, true);
        RecyclerView list = shown(adapter);

        adapter.updateSelfUserInformation(SELF, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, adapter.getItemCount());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void deletedQuestionAfterTheReplyShowsTheLoadingRow() {
        AIChatDetailAdapter adapter = new AIChatDetailAdapter();
        adapter.updateSelfUserInformation(SELF, null);
        adapter.updateTargetUserInformation(AI);
        List<AbsAIChatMessage> messages = new ArrayList<>(List.of(message(SELF, 1, false), message(AI, 2, false)));
        adapter.refresh(null, new ArrayList<>(messages), messages, true);
        RecyclerView list = shown(adapter);

        adapter.appendItemToLast(message(SELF, 3, true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, adapter.getItemCount());
        assertEquals(3, list.getChildCount());
    }
}
