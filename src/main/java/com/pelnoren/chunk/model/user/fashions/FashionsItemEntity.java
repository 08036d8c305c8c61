/*
 * Holds one fashion item: its id, a dressed flag, an owned count and a creation time, set either
 * from JSON or directly. An item is valid only when its id is 0 or more, and it counts as owned
 * only when its count is positive.
 */
package com.pelnoren.chunk.model.user.fashions;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class FashionsItemEntity implements IEntity {
    private int itemId;
    private boolean hasDressed;
    private int number;
    private long createTime;

    public FashionsItemEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Does no checks; an item built here with a negative id will fail assertSelfNonNull.
     */
    public FashionsItemEntity(int itemId, boolean hasDressed, int number, long createTime) {
        this.itemId = itemId;
        this.hasDressed = hasDressed;
        this.number = number;
        this.createTime = createTime;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            itemId = jsonObject.optInt("itemId", -1);
            hasDressed = jsonObject.optInt("hasDressed", 0) == 1;
            // A missing count becomes -1, so isPossessed is false; a missing creation time also
            // becomes -1.
            number = jsonObject.optInt("number", -1);
            createTime = jsonObject.optLong("createTime", -1);
        } else {
            // hasDressed is not set in this branch and keeps its default of false.
            itemId = -1;
            number = -1;
            createTime = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return itemId >= 0;
    }

    public final int getItemId() {
        return itemId;
    }

    public final boolean hasDressed() {
        return hasDressed;
    }

    /**
     * Can only set the flag to true; no method clears it.
     */
    public final void dressed() {
        hasDressed = true;
    }

    public final int getNumber() {
        return number;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final boolean isPossessed() {
        // A count of 0 or the -1 default both mean not owned.
        return this.number > 0;
    }
}
