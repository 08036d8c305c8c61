package com.pelnoren.chunk.controller.activity.room.manage;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMessagesManagerTest {

    private static MemberChatMessage fromOther(List<AtUserEntity> atInfo) {
        BaseUserEntity sender = new BaseUserEntity(2, "other", "", 1, 1, 0, 0, 0, 0, 0, 0);
        return new MemberChatMessage.Builder(1).setSender(sender).setSendTime(1L).setMessage("@me hi").setAtInfo(atInfo).build();
    }

    /** An @-me message arriving when the 300-slot group list is full lands in the last slot, 299. */
    @Test
    public void anAtMeMessageOnAFullListIsKeptAtTheLastSlot() {
        ChatMessagesManager manager = new ChatMessagesManager();
        manager.setNeedProcessAtMessage(true);
        manager.reset(1, 0, 0, 0);
        for (int i = 0; i < 300; i++) {
            manager.processGroupTextChatMessage(fromOther(null), true, false);
        }
        List<AtUserEntity> atMe = new ArrayList<>();
        atMe.add(new AtUserEntity(1, 0, 3));
        manager.processGroupTextChatMessage(fromOther(atMe), true, false);

        List<Integer> told = new ArrayList<>();
        manager.subscribeChatMessages(false, new ChatMessagesManager.ChatMessagesSubscriber() {
            public void onReceivedHistoryGroupChatMessages(List<AbsRoomChatMessage> messages) {}
            public void onReceivedNewGroupChatMessage(AbsRoomChatMessage message) {}
            public void onReceivedHistoryBroadcastChatMessages(List<AbsRoomChatMessage> messages) {}
            public void onReceivedNewBroadcastChatMessage(AbsRoomChatMessage message) {}
            public void onReceivedBarrageMessage(AbsRoomChatMessage message) {}
            public void onReceivedFirstAtMeIndexChanged(int index) {
                told.add(index);
            }
        });
        assertEquals(List.of(299), told);
    }
}
