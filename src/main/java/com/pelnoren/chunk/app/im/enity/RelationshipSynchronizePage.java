package com.pelnoren.chunk.app.im.enity;

import com.pelnoren.chunk.model.room.ChatBaseUserEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注关系同步的一页（/api/follow/sync）：新增或变化的好友、取消关注的用户编号、小助手，
 * 是否全量同步、是否还有下一页，以及本页的最大关注与取消关注时间（下次同步的起点）。
 */
public class RelationshipSynchronizePage {
    private final List<ChatBaseUserEntity> friends = new ArrayList<>();
    private final int[] unfollow;
    private final ChatBaseUserEntity[] assistants;
    private final boolean isForceSyncAll;
    private final boolean hasNext;
    private final long maxFollowTime;
    private final long maxUnFollowTime;

    public RelationshipSynchronizePage(JSONObject json) {
        JSONArray friendArray = json.optJSONArray("friends");
        if (friendArray != null) {
            for (int i = 0; i < friendArray.length(); i++) {
                JSONObject item = friendArray.optJSONObject(i);
                if (item != null) {
                    friends.add(new ChatBaseUserEntity(item));
                }
            }
        }
        JSONArray unfollowArray = json.optJSONArray("unfollow");
        unfollow = new int[unfollowArray == null ? 0 : unfollowArray.length()];
        for (int i = 0; i < unfollow.length; i++) {
            unfollow[i] = unfollowArray.optInt(i);
        }
        JSONArray assistantArray = json.optJSONArray("assistants");
        assistants = new ChatBaseUserEntity[assistantArray == null ? 0 : assistantArray.length()];
        for (int i = 0; i < assistants.length; i++) {
            JSONObject item = assistantArray.optJSONObject(i);
            assistants[i] = item == null ? null : new ChatBaseUserEntity(item);
        }
        isForceSyncAll = json.optBoolean("forceSyncAll", json.optInt("forceSyncAll") == 1);
        hasNext = json.optBoolean("hasNext", json.optInt("hasNext") == 1);
        maxFollowTime = json.optLong("maxFollowTime", -1L);
        maxUnFollowTime = json.optLong("maxUnFollowTime", -1L);
    }

    /**
     * A page is usable when it names where the next synchronization starts.
     */
    public boolean assertSelfNonNull() {
        return maxFollowTime >= 0 && maxUnFollowTime >= 0;
    }

    public List<ChatBaseUserEntity> getFriends() {
        return friends;
    }

    public int[] getUnfollow() {
        return unfollow;
    }

    public ChatBaseUserEntity[] getAssistants() {
        return assistants;
    }

    public boolean isForceSyncAll() {
        return isForceSyncAll;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public long getMaxFollowTime() {
        return maxFollowTime;
    }

    public long getMaxUnFollowTime() {
        return maxUnFollowTime;
    }
}
