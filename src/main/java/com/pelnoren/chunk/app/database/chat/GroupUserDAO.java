/*
 * Declares group member storage: insert, update and delete by group id and user id, listing and
 * dropping by group tag, and clearing by group id.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.model.family.GroupUserEntity;

import java.util.List;

public interface GroupUserDAO {
    boolean insertGroupUser(String groupId, GroupUserEntity entity);

    boolean updateGroupUser(String groupId, GroupUserEntity entity);

    boolean deleteGroupUser(String groupId, int userId);

    List<GroupUserEntity> queryGroupUser(String groupTag);

    void dropGroupUserTable(String groupTag);

    void clearGroupUser(String groupId);

}
