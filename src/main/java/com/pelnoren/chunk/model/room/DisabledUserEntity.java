/*
 * Extends the base user with a ban state read from JSON: a chat-ban time, a mic-ban time and a
 * type code taken from the constants below. Only one of the two bans is recorded per parse.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

/**
 * description：被禁麦/被禁言 用户实体
 */

public class DisabledUserEntity extends BaseUserEntity {

    public static final int TYPE_CANCEL_DISABLE = 0;// 解禁
    public static final int TYPE_DISABLE_CHAT = 1;// 禁言
    public static final int TYPE_DISABLE_MIC = 2;// 禁麦

    private long disabledChatTime;// 0 解禁
    private long disabledMicTime;// 0 解禁
    private int type;// 0解禁, 1禁言， 2禁麦

    public DisabledUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            // The keys are checked in order. When both are present, only the chat-ban time is
            // read, type becomes 1 and the mic time is not touched. With neither key, type is 0
            // and both times are left as they were.
            if (jsonObject.has("disabledChatTime")) {
                disabledChatTime = jsonObject.optLong("disabledChatTime", 0);
                type = TYPE_DISABLE_CHAT;
            } else if (jsonObject.has("disabledMicTime")) {
                disabledMicTime = jsonObject.optLong("disabledMicTime", 0);
                type = TYPE_DISABLE_MIC;
            } else {
                type = TYPE_CANCEL_DISABLE;
            }
        } else {
            // Null JSON clears both times and marks the user as not disabled.
            disabledChatTime = 0;
            disabledMicTime = 0;
            type = TYPE_CANCEL_DISABLE;
        }
    }

    public long getDisabledMicTime() {
        return disabledMicTime;
    }

    public long getDisabledChatTime() {
        return disabledChatTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }
}
