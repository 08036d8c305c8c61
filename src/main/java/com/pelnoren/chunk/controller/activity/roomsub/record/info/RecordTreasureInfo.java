/*
 * Holds one treasure record read from a JSON object: gift name, type string, createTime,
 * bombBatter, an isEnsure flag and the nested "user" object wrapped as a BaseUserEntity. All
 * fields are set once in the constructor and are only read afterwards through getters.
 */
package com.pelnoren.chunk.controller.activity.roomsub.record.info;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class RecordTreasureInfo {

    private String giftName;
    private String type;
    private long   createTime;
    private int bombBatter;
    private int isEnsure;
    private BaseUserEntity userEntity;

    /**
     * A null object leaves strings and userEntity null and the numbers at zero. A missing key
     * gives an empty string or zero.
     */
    public RecordTreasureInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            giftName = jsonObject.optString("giftName");
            type = jsonObject.optString("type");
            createTime = jsonObject.optLong("createTime");
            userEntity = new BaseUserEntity(jsonObject.optJSONObject("user"));
            bombBatter = jsonObject.optInt("bombBatter");
            // The raw int is stored as it is, and a missing key defaults to 0.
            isEnsure = jsonObject.optInt("isEnsure",0);
        }
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }
    public int getBombBatter() {
        return bombBatter;
    }

    /**
     * Only the value 1 counts as true, so 0, 2 or an absent key all read as false.
     */
    public boolean isEnsure() {
        return isEnsure == 1;
    }
}
