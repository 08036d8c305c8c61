/*
 * Parses a room message that switches the treasure box captcha on or off for a given room type.
 * Parsing is lenient: a missing "content" leaves the flag at 0, which means off, and roomType
 * null. isValid() adds no checks beyond the base. build() returns null only when there is no JSON
 * object.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  宝箱验证码开关 消息
 * */
public class RoomTreasureCaptchaChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "ROOM_TREASURE_CAPTCHA";

    private static final int VERSION = 1;

    /**
     * Only 1 counts as on; every other value, including the default 0, means off.
     */
    private int isTreasureCaptcha;// 是否开启 1：开启
    private String roomType;

    private RoomTreasureCaptchaChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content != null) {
            // optInt returns 0 when the key is missing or not numeric, so such a message reads as
            // off.
            this.isTreasureCaptcha = content.optInt("isTreasureCaptcha");
            // optString gives "" when the key is absent; roomType stays null only when "content"
            // itself is missing.
            this.roomType = content.optString("roomType");
        }
    }

    public boolean isTreasureCaptchaOn(){
        return isTreasureCaptcha == 1;
    }

    @Override
    public String getRoomType() {
        return roomType;
    }

    @Override
    public boolean isValid() {
        // Only the base checks apply; every flag value and roomType are accepted.
        return super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomTreasureCaptchaChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public RoomTreasureCaptchaChangedMessage build() {
            RoomTreasureCaptchaChangedMessage instance = null;
            // A builder without JSON returns null, because there is no field-based constructor.
            if (this.jsonObject != null) {
                try {
                    instance = new RoomTreasureCaptchaChangedMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return instance;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

    }
}
