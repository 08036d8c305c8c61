/*
 * Holds a gift's id, name and icon read from JSON. Only the id decides whether the gift is usable.
 */
package com.pelnoren.chunk.model.guess.gift;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GiftEntity implements IEntity{

    private int giftId;
    private String name;
    private String icon;

    public GiftEntity(JSONObject data){
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if(null != data){
            giftId = data.optInt("giftId");
            name = data.optString("name");
            icon = data.optString("icon");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only the id is checked, so the name and icon may be the empty strings optString returns
        // for missing keys.
        return giftId > 0;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
