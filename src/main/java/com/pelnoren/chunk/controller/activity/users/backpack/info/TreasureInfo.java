/*
 * Builds an entity from a JSON object: the constructor passes the object to initSelf, which fills
 * type, status, roomCode and sendTime with the org.json opt getters, so absent keys give an empty
 * string or zero instead of an exception.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.info;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 藏宝箱木桶实体类
 */
public class TreasureInfo implements IEntity {

    private String type;            //木桶类型
    private int status;             //领取状态
    private int roomCode;           //房间id
    private long sendTime;          //发送时间

    public TreasureInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves type null, which assertSelfNonNull then reports as false.
        if (jsonObject != null) {
            type = jsonObject.optString("type");
            status = jsonObject.optInt("status");
            roomCode = jsonObject.optInt("roomCode");
            sendTime = jsonObject.optLong("sendTime");
        }
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getRoomCode() {
        return roomCode;
    }

    public long getSendTime() {
        return sendTime;
    }

    @Override
    public boolean assertSelfNonNull() {
        return type != null;
    }

}
