/*
 * Parses a share reward reply into gold and bonus gold counts, each 0 when its key is missing.
 */
package com.pelnoren.chunk.model;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class DressShareResultModel implements IEntity{

    private int goldNum;
    private int bonusGoldNum;

    public DressShareResultModel(JSONObject object) {
        initSelf(object);
    }

    /**
     * jsonObject must be non-null, since it is read without a check; assertSelfNonNull accepts
     * every instance.
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        goldNum = jsonObject.optInt("goldNum", 0);
        bonusGoldNum = jsonObject.optInt("bonusGoldNum",0);
    }

    public int getGoldNum() {
        return goldNum;
    }

    public int getBonusGoldNum() {
        return bonusGoldNum;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
