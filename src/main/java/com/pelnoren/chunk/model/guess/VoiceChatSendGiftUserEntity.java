/*
 * Holds a gift receiver's user id, gender and nickname read from JSON. toJsonObject writes the
 * same three keys back out, so its output can be parsed by this class again.
 */
package com.pelnoren.chunk.model.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 @description: 猜画 - 赠送礼物接收者信息 实体类
 */
public class VoiceChatSendGiftUserEntity implements IEntity{

    /*** 用户userId */
    private int userId;

    /*** 用户性别*/
    private int gender;

    /*** 用户昵称*/
    private String nickname;

    public VoiceChatSendGiftUserEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves the fields at their previous values.
        if (null != jsonObject) {
            userId = jsonObject.optInt("userId");
            gender = jsonObject.optInt("gender");
            nickname = jsonObject.optString("nickname");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The entity is valid only with a positive userId and a non-empty nickname.
        return !(userId <= 0 || TextUtils.isEmpty(nickname));
    }

    /**
     * 返回JSON
     * @return
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // Any JSONException is ignored, so the returned object may hold only the keys written
        // before the failure.
        try {
            json.put("userId", userId);
            json.put("gender", gender);
            json.put("nickname", nickname);
        } catch (JSONException e) {
        }
        return json;
    }

    public int getUserId() {
        return userId;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return this.nickname;
    }
}
