package com.pelnoren.chunk.controller.adapter.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.message.AbsConversationMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatDetailAdapterTest {

    /** Older history put ahead of the shown messages leaves the newest message in view at the bottom. */
    @Test
    public void olderHistoryKeepsTheNewestMessageInView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        ChatDetailAdapter adapter = new ChatDetailAdapter(activity, null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.refresh(messages(20, 40));
        adapter.setShowHeader(true);
        list.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        adapter.appendHead(messages(0, 20));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(adapter.getItemCount() - 1, layout.findLastVisibleItemPosition());
    }

    private static List<AbsConversationMessage> messages(int from, int to) {
        BaseUserEntity friend = new BaseUserEntity(2002, "Friend", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        List<AbsConversationMessage> messages = new ArrayList<>();
        for (int i = from; i < to; i++) {
            messages.add(new PrivateTextMessage.Builder().setText("Message " + i).setSender(friend).setSendTime(60_000L * i).build());
        }
        return messages;
    }
}
