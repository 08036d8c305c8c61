/*
 * Declares the storage operations for AI chat messages, with chat-scoped reads, single-message
 * lookup, insert, update, delete and a bulk read-status change. Message methods take a chatId,
 * while the newest, paged and last-not-deleted reads take a BaseUserEntity. Each write reports its
 * outcome as a boolean.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.List;

public interface AIChatConversationMessageDAO {

    List<AbsAIChatMessage> queryNewestAIChatMessages(BaseUserEntity userEntity
            , int chatId, int limit);

    /**
     * The paged read takes an existing message as its reference point instead of an offset, and
     * limit bounds how many are returned.
     */
    List<AbsAIChatMessage> queryMoreAIChatMessages(BaseUserEntity userEntity
            , AbsAIChatMessage queryingMessage, int limit);

    AbsAIChatMessage queryAIChatConversationMessage(int chatId, AbsAIChatMessage message);

    AbsAIChatMessage queryAIChatConversationMessage(int chatId);

    AbsAIChatMessage queryLastNotDeletedAIChatMessage(BaseUserEntity userEntity);

    boolean insertAIChatConversationMessage(int chatId, AbsAIChatMessage message);

    boolean updateAIChatConversationMessage(int chatId, AbsAIChatMessage message);

    boolean deleteAIChatConversationMessage(int chatId, long messageId);

    boolean updateAIChatConversationMessagesReadStatus(int chatId
            , PrivateAbstractMessage.ReadStatus oldStatus, PrivateAbstractMessage.ReadStatus newStatus);

}
