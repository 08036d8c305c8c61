/*
 * Parses the reward returned for a room activity from a JSON object: two counts, a message, a list
 * of backpack items, a bonus gift count and a bonus receive flag. Missing counts become -1, and
 * assertSelfNonNull accepts the reward only when both counts are non-negative and the message is
 * non-empty.
 */
package com.pelnoren.chunk.model.room;

import com.pelnoren.chunk.model.user.backpack.BackpackItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomActivityRewardEntity implements IEntity {
    private long kdNum;
    private long rewardKdNum;
    private String message;
    private List<BackpackItemEntity> items;
    private int bonusGiftNum;
    private boolean isBonusReceiveSuccess;

    public RoomActivityRewardEntity(JSONObject object) {
        initSelf(object);
    }

    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            kdNum = object.optLong("kdNum", -1);
            rewardKdNum = object.optLong("rewardKdNum", -1);
            message = object.optString("message", "");
            JSONArray itemsArray = object.optJSONArray("items");
            // items stays null when the array is absent or empty, so callers should check hasItems
            // before using getItems.
            if (itemsArray != null && itemsArray.length() > 0) {
                items = new ArrayList<>();
                for (int i = 0, size = itemsArray.length(); i < size; i++) {
                    BackpackItemEntity backpackItemEntity = new BackpackItemEntity(itemsArray.optJSONObject(i));
                    // Only entries that pass their own validity check are kept, so the list can be
                    // shorter than the JSON array.
                    if (backpackItemEntity.assertSelfNonNull()) {
                        items.add(backpackItemEntity);
                    }
                }
            }
            bonusGiftNum = object.optInt("bonusGiftNum", 0);
            // Only a status of exactly 1 counts as success; a missing status defaults to 0 and
            // reads as false.
            isBonusReceiveSuccess = object.optInt("bonusReceiveStatus", 0) == 1;
        } else {
            kdNum = -1;
            rewardKdNum = -1;
            message = null;
            items = null;
            bonusGiftNum = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return kdNum >= 0 && rewardKdNum >= 0 && message != null && message.length() > 0;
    }

    public long getKdNum() {
        return kdNum;
    }

    public long getRewardKdNum() {
        return rewardKdNum;
    }

    public String getMessage() {
        return message;
    }

    public List<BackpackItemEntity> getItems() {
        return items;
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    public int getBonusGiftNum() {
        return bonusGiftNum;
    }

    public boolean isBonusReceiveSuccess() {
        return isBonusReceiveSuccess;
    }
}
