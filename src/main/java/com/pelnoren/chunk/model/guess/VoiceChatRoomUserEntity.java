/*
 * Adds a score to the base user entity. It is read from the "score" key, with 0 when the key is
 * absent.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

/**
 * @description: 语音聊天室 用户实体类
 */
public class VoiceChatRoomUserEntity extends BaseUserEntity {

    protected int score; //积分

    public VoiceChatRoomUserEntity(BaseUserEntity gameUserEntity) {
        super(gameUserEntity);
        // A copy made from a base entity has no score source, so its score starts at 0.
        score = 0;
    }

    public VoiceChatRoomUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // The base fields are parsed first; a null object resets the score to 0.
        super.initSelf(jsonObject);
        if(null != jsonObject) {
            score = jsonObject.optInt("score", 0);
        } else {
            score = 0;
        }
    }

    /**
     * 用户积分
     * @return
     */
    public int getScore() {
        return score;
    }
}
