package com.pelnoren.chunk.app.im.enity;

import com.pelnoren.chunk.model.family.GroupUserEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 家族成员同步的一页（/v2/api/family/sync/members）：加入或变化的成员、移除的成员编号，
 * 是否全量同步、是否还有下一页，以及本页的最大加入与移除时间（下次同步的起点）。
 */
public class FamilyUserSynchronizePage {
    private final List<GroupUserEntity> joinMembers = new ArrayList<>();
    private final ArrayList<Integer> removeMembers = new ArrayList<>();
    private final boolean isForceSyncAll;
    private final boolean hasNext;
    private final long maxJoinTime;
    private final long maxRemoveTime;

    public FamilyUserSynchronizePage(JSONObject json) {
        maxJoinTime = json.optLong("maxJoinTime", -1L);
        maxRemoveTime = json.optLong("maxRemoveTime", -1L);
        JSONArray joinArray = json.optJSONArray("joinMembers");
        if (joinArray != null) {
            for (int i = 0; i < joinArray.length(); i++) {
                JSONObject item = joinArray.optJSONObject(i);
                if (item != null) {
                    joinMembers.add(new GroupUserEntity(item, item.optLong("joinTime", maxJoinTime)));
                }
            }
        }
        JSONArray removeArray = json.optJSONArray("removeMembers");
        if (removeArray != null) {
            for (int i = 0; i < removeArray.length(); i++) {
                removeMembers.add(removeArray.optInt(i));
            }
        }
        isForceSyncAll = json.optBoolean("forceSyncAll", json.optInt("forceSyncAll") == 1);
        hasNext = json.optBoolean("hasNext", json.optInt("hasNext") == 1);
    }

    /**
     * A page is usable when it names where the next synchronization starts.
     */
    public boolean assertSelfNonNull() {
        return maxJoinTime >= 0 && maxRemoveTime >= 0;
    }

    public List<GroupUserEntity> getJoinMembers() {
        return joinMembers;
    }

    public ArrayList<Integer> getRemoveMembers() {
        return removeMembers;
    }

    public boolean isForceSyncAll() {
        return isForceSyncAll;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public long getMaxJoinTime() {
        return maxJoinTime;
    }

    public long getMaxRemoveTime() {
        return maxRemoveTime;
    }
}
