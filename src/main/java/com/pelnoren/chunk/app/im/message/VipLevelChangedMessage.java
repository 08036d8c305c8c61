/*
 * Reports that a user's VIP level went up or down. It carries the level before the change and the
 * affected user, both read from "content". The message can only be parsed from JSON, produces no
 * sub-content, and keeps the base class's validity check.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  当 VIP 等级发生变化才发送这个消息 USER_VIP_LEVEL_CHANGE   升级或者降级
 */
public class VipLevelChangedMessage extends AbsRoomMessage {
    private static final int VERSION = 1;
    public static final String ACTION = "USER_VIP_LEVEL_CHANGE";

    //更新前的等级
    private final int beforeVipLevel;
    //更新所属用户身份
    private final BaseUserEntity user;

    private VipLevelChangedMessage(int minIMVersion, JSONObject msgJson) throws JSONException {
        super(minIMVersion, msgJson);
        // The else branch assigns defaults so both final fields are definitely set even when
        // msgJson is null.
        if (msgJson != null) {
            // A missing "content" throws here, and Builder.build then returns null.
            JSONObject contentJsonObject = msgJson.getJSONObject("content");
            // optInt gives 0 when "beforeVipLevel" is absent, which cannot be told apart from a
            // real level of 0.
            beforeVipLevel = contentJsonObject.optInt("beforeVipLevel");
            // When "user" is absent, optJSONObject returns null and that null is passed straight
            // into BaseUserEntity.
            user = new BaseUserEntity(contentJsonObject.optJSONObject("user"));
        } else {
            beforeVipLevel = 0;
            user = null;
        }
    }

    public int getBeforeVipLevel() {
        return beforeVipLevel;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<VipLevelChangedMessage, Builder>{
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public VipLevelChangedMessage build() {
            // Null when no JSON object is present or parsing throws.
            VipLevelChangedMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new VipLevelChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }
    }

}
