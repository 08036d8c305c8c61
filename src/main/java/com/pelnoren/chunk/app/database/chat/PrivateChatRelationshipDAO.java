package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;

import java.util.List;

/**
 * Storage for the friend list.
 */
public interface PrivateChatRelationshipDAO {

    List<ChatBaseUserEntity> queryFriends();

    /**
     * Replaces the whole stored friend list with the given one.
     */
    void replaceFriends(List<ChatBaseUserEntity> friends);

    boolean insertFriend(ChatBaseUserEntity temp);

    boolean updateFriend(ChatBaseUserEntity temp);

    boolean deleteFriend(int id);

    void clearFriends();

    /**
     * The friends to invite: the real users among them, without the given user.
     */
    List<BaseUserEntity> queryFriendsForInvite(int size);
}
