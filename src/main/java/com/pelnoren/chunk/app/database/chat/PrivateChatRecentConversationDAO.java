/*
 * Declares the recent conversation store: querying by a system tag and inserting, updating and
 * deleting ChatRecentInfo rows. It also keeps top conversation entries, which are added, deleted
 * by type and user id, updated as a list and queried whole.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.recent.TopConversationEntity;

import java.util.List;

public interface PrivateChatRecentConversationDAO {

    List<ChatRecentInfo> queryRecentConversations(long sysTag);

    void updateOrInsertRecentConversation(ChatRecentInfo recentChat);

    void updateRecentConversation(ChatRecentInfo chat);

    void deleteRecentConversation(ChatRecentInfo chat);

    void deleteRecentConversationButKeepChatDetail(ChatRecentInfo chat);

    void addConversationsTop(TopConversationEntity conversationTop);

    void deleteConversationsTop(int type, String userId);

    void updateConversationsTop(List<? extends TopConversationEntity> conversationTops);

    List<TopConversationEntity> queryConversationsTop();


    boolean updateRecentConversationUserInformation(ChatRecentInfo info);
}
