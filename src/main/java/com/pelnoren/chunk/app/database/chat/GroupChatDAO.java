/*
 * Declares the group chat message store, addressed by group id or group entity. It covers
 * inserting, merging synced and trusted message lists, querying by seq and seqExt windows, and
 * updating read status, raw data and send status. All four list queries also take a login time.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatMessageConfig;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;

import java.util.ArrayList;
import java.util.List;

public interface GroupChatDAO {

    AbsGroupChatMessage queryMessageSyncFlagMessage(long sync_flag, String groupId);

    void clearGroupMessagesLoginTime(String friendId);

    void clearMessageSyncFlag(String groupId);

    boolean deleteConversationGroupMessage(String groupId, AbsGroupChatMessage message);

    int mergeGroupSyncedMessages(String groupId, List<AbsGroupChatMessage> messages, long seq, boolean isAllMessage);

    boolean mergeGroupTrustedMessages(String groupId, long loginTime, List<AbsGroupChatMessage>
            messages, MessageGroupMergeCallback messageMergeCallback);

    /**
     * Passed to mergeGroupTrustedMessages; needCancel is its only method, so its boolean is all
     * the caller can report into that merge.
     */
    interface MessageGroupMergeCallback {
        boolean needCancel();
    }

    boolean insertGroupMessage(String groupId, AbsGroupChatMessage message, long loginTime,
                               AbsGroupChatMessage message2);

    long queryLastConversationMessageGroupFraudTime(String groupId);

    AbsGroupChatMessage queryGroupMessage(String groupId, long seq, long seqExt);

    /**
     * Both ints carry the FamilyChatMessageConfig.ReadStatus annotation, old status first and new
     * status second.
     */
    boolean updateGroupMessagesReadStatus(String groupId, @FamilyChatMessageConfig.ReadStatus int oldStatus, @FamilyChatMessageConfig.ReadStatus int newStatus);

    boolean updateGroupChatMessageRawData(String groupId, AbsGroupChatMessage message);

    boolean updateGroupChatMessageSendStatus(String groupId, AbsGroupChatMessage message, long oldSeq, long ms);

    AbsGroupChatMessage queryLastSpecifiedTypeConversationGroupMessage(long beforeTimestamp, AbsGroupChatMessage message, AbsChatGroupEntity group);

    ArrayList<AbsGroupChatMessage> queryGroupNewestMessages(long loginTime, String groupId, int limit);

    ArrayList<AbsGroupChatMessage> queryGroupNewestMessages2(long loginTime, String groupId, long seq, long ms, int limit);

    ArrayList<AbsGroupChatMessage> queryGroupMoreMessages(long loginTime, String groupId, long seq, long beginExtTime, int limit);

    /**
     * Takes a begin and an end bound for both seq and ext time, whereas queryGroupMoreMessages
     * takes only a begin pair plus a limit.
     */
    ArrayList<AbsGroupChatMessage> queryGroupMessagesBetween(long loginTime, String groupId, long beginSeq, long endSeq, long beginExtTime, long endExtTime);

}
