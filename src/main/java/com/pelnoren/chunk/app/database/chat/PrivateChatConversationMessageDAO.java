/*
 * Declares the private chat message store for one friend at a time: inserting, deleting and
 * merging messages, paged queries, and updates to read status, message status and singer duel
 * invitations. Friends and the user are passed as ints or BaseUserEntity values, and many calls
 * also take a login time.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.List;

public interface PrivateChatConversationMessageDAO {

    boolean insertConversationMessage(int userId, long loginTime, PrivateAbstractMessage message, PrivateAbstractMessage messageSyncFlag);

    boolean deleteConversationMessage(int userId, int friendId, long loginTime);

    boolean updateConversationMessagesReadStatus(int friendId, PrivateAbstractMessage.ReadStatus oldStatus, PrivateAbstractMessage.ReadStatus newStatus);

    /**
     * The newest messages of the chat, reaching back to the first unread row id in the fourth
     * argument; the last argument is the least count.
     */
    List<PrivateAbstractMessage> queryNewestMessages(long beginTime, BaseUserEntity friend, BaseUserEntity user, int limit, int offset);

    List<PrivateAbstractMessage> queryMessagesBetween(long userId, BaseUserEntity friend, BaseUserEntity user, long startSeqTime, long endSeqTime);

    List<PrivateAbstractMessage> queryMoreMessages(long loginTime, BaseUserEntity friend, BaseUserEntity user, long loginTime2, int limit);

    long queryLastConversationMessageFraudTime(int friendId);

    boolean mergeTrustedMessages(int friendId, long loginTime, List<PrivateAbstractMessage> messages, MessageMergeCallback messageMergeCallback);

    /**
     * Handed to mergeTrustedMessages; needCancel is its only method, so its boolean is all the
     * caller can report into the merge.
     */
    interface MessageMergeCallback {
        boolean needCancel();
    }

    boolean updateConversationMessageStatus(int friendId, long loginTime, int type, int status);

    /**
     * Returns a PrivateSingerDuelInvitationMessage rather than the boolean that the other update
     * methods return.
     */
    PrivateSingerDuelInvitationMessage updateSingerDuelInviteMessageStatus(BaseUserEntity friend, BaseUserEntity room, long loginTime, String itemId, int readStatus);

    PrivateAbstractMessage queryLastSpecifiedTypeConversationMessage(long beginTime, BaseUserEntity room, BaseUserEntity friend);
}
