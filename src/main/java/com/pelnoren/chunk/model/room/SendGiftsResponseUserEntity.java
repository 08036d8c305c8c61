/*
 * Models a gift receiver carried in a broadcast message: an integer user id and a nickname. It
 * parses from JSON, checks validity, and serializes back to the same two keys, so toJsonObject
 * output fed to the JSON constructor gives an equal entity. getId and getName expose the fields
 * through the receiver interface.
 */
package com.pelnoren.chunk.model.room;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：广播信息 房间礼物的接收者 实体类
 */
public class SendGiftsResponseUserEntity implements NormalRoomPresentReceiveUser, IEntity {

    private int userId; //用户id
    private String nickname; //昵称

    public SendGiftsResponseUserEntity(int userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public SendGiftsResponseUserEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(null != jsonObject){
            // -1 marks a missing id and is what assertSelfNonNull rejects. A null object leaves
            // userId at 0 and nickname null.
            userId = jsonObject.optInt("userId", -1);
            nickname = jsonObject.optString("nickname", "");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Both fields are needed. For example, an id of 42 with an empty nickname is invalid.
        return userId != -1 && !TextUtils.isEmpty(nickname);
    }

    public JSONObject toJsonObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("nickname", nickname);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public int getId() {
        return userId;
    }

    @Override
    public String getName() {
        return nickname;
    }
}
