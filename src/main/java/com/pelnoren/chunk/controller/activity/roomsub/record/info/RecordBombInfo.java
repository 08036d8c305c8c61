/*
 * Holds one bomb record read from a JSON object: gift name, multiple, createTime, bombBatter and
 * the nested "user" object wrapped as a BaseUserEntity. All fields are set once in the constructor
 * and are only read afterwards through getters.
 */
package com.pelnoren.chunk.controller.activity.roomsub.record.info;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class RecordBombInfo {

    private String giftName;
    private int    multiple;
    private long   createTime;
    private int bombBatter;
    private BaseUserEntity userEntity;

    /**
     * A null object leaves every field at its Java default (null, 0, 0L, and a null userEntity). A
     * missing key yields an empty string or zero, because the opt getters fall back to those
     * values.
     */
    public RecordBombInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            giftName = jsonObject.optString("giftName");
            multiple = jsonObject.optInt("multiple");
            createTime = jsonObject.optLong("createTime");
            userEntity = new BaseUserEntity(jsonObject.optJSONObject("user"));
            bombBatter=jsonObject.optInt("bombBatter");
        }
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getMultiple() {
        return multiple;
    }

    public long getCreateTime() {
        return createTime;
    }
    public int getBombBatter() {
        return bombBatter;
    }
}
