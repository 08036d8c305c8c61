/*
 * Holds one multiplier and its count for a bomb gift, both read from a JSON object and left at 0
 * when the object or a key is missing.
 */
package com.pelnoren.chunk.model.guess.gift;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class BombGiftEntity implements IEntity{

    private int multiple;
    private int count;

    public BombGiftEntity(JSONObject data){
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if(null != data){
            multiple = data.optInt("multiple");
            count = data.optInt("count");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The entity is valid only when both values are at least 1, so a null or empty object
        // fails.
        return multiple > 0 && count > 0;
    }

    public int getMultiple() {
        return multiple;
    }

    public int getCount() {
        return count;
    }
}
