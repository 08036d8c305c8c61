/*
 * Pairs a gift-giving user with the time they last gave. The values are read from a JSON object,
 * or set through the setters after the empty constructor.
 */
package com.pelnoren.chunk.model.user.gift;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

/**
 * 描述 赠送礼物的用户信息
 *
 */
public class IMGiftUserInfo {

    private BaseUserEntity user;//  	用户信息
    private long lastSendTime;//    	上次赠送时间

    public IMGiftUserInfo(JSONObject jsonObject){
        if (jsonObject != null){
            user = new BaseUserEntity(jsonObject.optJSONObject("user"));
            lastSendTime = jsonObject.optLong("lastSendTime");
        }
    }

    /**
     * Leaves both fields unset so that callers can fill them with setUser and setLastSendTime.
     */
    public IMGiftUserInfo(){}

    public BaseUserEntity getUser() {
        return user;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public void setUser(BaseUserEntity user) {
        this.user = user;
    }
}
