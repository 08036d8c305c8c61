/*
 * Store category tab entry filled from a JSONObject through the IEntity initSelf hook, which the
 * constructor calls straight away. Missing keys fall back to 0 or the empty string. The new flag
 * is stored as an int and can be set from a boolean or a raw int.
 */
package com.pelnoren.chunk.app.cosplay.info;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 商店分页标题栏的信息
 */
public class DressStoreCategoriesInfo implements IEntity {

    private int storeCategoryId;
    private String name;
    private String icon;
    private int isNew;

    public DressStoreCategoriesInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves the id and flag at 0 and both strings null, not empty.
        if (jsonObject == null) {
            return;
        }
        storeCategoryId = jsonObject.optInt("storeCategoryId", 0);
        name = jsonObject.optString("name", "");
        icon = jsonObject.optString("icon", "");
        isNew = jsonObject.optInt("isNew", 0);
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only a negative id fails; the default 0 from a missing key passes.
        return storeCategoryId >= 0;
    }

    public int getStoreCategoryId() {
        return storeCategoryId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Only exactly 1 reads as new; any other stored int, such as 2 from setIsNew(int), reads as
     * false.
     */
    public boolean isNew() {
        return isNew == 1;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew ? 1 : 0;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
