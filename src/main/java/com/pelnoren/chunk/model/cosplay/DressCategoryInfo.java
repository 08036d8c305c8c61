/*
 * Category summary parsed from JSON: id, name, icon, and two 0/1 flags for newly acquired and
 * owned items. With a null object every field keeps its default, so assertSelfNonNull, which needs
 * a positive id, then returns false.
 */
package com.pelnoren.chunk.model.cosplay;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class DressCategoryInfo implements IEntity {
    private int categoryId;
    private String name;
    private String icon;
    private int isNewAcquired;
    private int hasGot;

    public DressCategoryInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Missing keys fall back to 0 or an empty string, never null.
            categoryId = jsonObject.optInt("categoryId", 0);
            name = jsonObject.optString("name", "");
            icon = jsonObject.optString("icon", "");
            isNewAcquired = jsonObject.optInt("isNewAcquired", 0);
            hasGot = jsonObject.optInt("hasGot", 0);
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return categoryId > 0;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * 是否快速领取新装扮
     */
    public boolean hasNewAcquired() {
        // Only exactly 1 counts as true; a stored 2 reads as false.
        return isNewAcquired == 1;
    }

    public void setIsNewAcquired(boolean isNewAcquired) {
        this.isNewAcquired = isNewAcquired ? 1 : 0;
    }

    public boolean hasGot() {
        // Same rule as hasNewAcquired: only the value 1 means true.
        return hasGot == 1;
    }
}
