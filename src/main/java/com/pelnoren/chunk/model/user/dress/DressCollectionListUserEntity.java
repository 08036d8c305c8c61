/*
 * Extends the base user entity with one extra count, decorationNum, which the initSelf override
 * reads after the base fields.
 */
package com.pelnoren.chunk.model.user.dress;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class DressCollectionListUserEntity extends BaseUserEntity {
    /**
     * Has no initializer. Java would otherwise reassign the field after super() returns, which
     * would erase a value set by initSelf if the base constructor calls it.
     */
    private int decorationNum;

    public DressCollectionListUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (null != jsonObject) {
            // A missing key or a null object both give 0.
            decorationNum = jsonObject.optInt("decorationNum", 0);
        } else {
            decorationNum = 0;
        }
    }

    public int getDecorationNum() {
        return decorationNum;
    }
}
