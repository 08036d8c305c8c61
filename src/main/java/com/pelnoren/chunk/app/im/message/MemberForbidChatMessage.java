/*
 * Room notice that a member has been banned from chatting. It holds the user and the time the ban
 * ends, from which the remaining minutes are derived relative to sendTime. It is parsed from the
 * "content" object of a received envelope or assembled with the Builder. getSubContentJson writes
 * both fields back, with the time as a string.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberForbidChatMessage extends AbsRoomMessage {
    public static final String ACTION = "MEMBER_FORBID_CHAT";

    private static final int VERSION = 1;

    private final BaseUserEntity user;
    /**
     * The ban end time, on the same millisecond clock as sendTime (the minutes are derived by
     * dividing the difference by 60000). A negative value makes the message invalid.
     */
    private final long disabledChatTime;

    private MemberForbidChatMessage(int minIMVersion, JSONObject object) throws JSONException {
        super(minIMVersion, object);

        JSONObject content = object.getJSONObject("content");

        user = new BaseUserEntity(content.getJSONObject("user"));
        // getLong also accepts a numeric string, which is how getSubContentJson writes this field.
        disabledChatTime = content.getLong("disabledChatTime");
    }

    private MemberForbidChatMessage(Builder builder) {
        super(builder, ACTION, VERSION);

        this.user = builder.user;
        this.disabledChatTime = builder.disabledChatTime;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public long getDisabledChatTime() {
        return disabledChatTime;
    }

    public int getDisabledChatTimeMinutes() {
        // Example: a sendTime of 1,000,000 and an end of 1,150,000 give 150,000 ms, which is 2.5
        // minutes, floored to 2. An end at or before sendTime yields 0 rather than a negative
        // count.
        if (sendTime <= disabledChatTime) {
            double disabledChatTimeMinutes = (disabledChatTime - sendTime) / 1000.0 / 60.0;

            return (int) Math.floor(disabledChatTimeMinutes);
        } else {
            return 0;
        }
    }

    @Override
    public boolean isValid() {
        return user != null && disabledChatTime >= 0 && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Applies the same rules as isValid, plus the user's own completeness check.
        if (user == null || !user.assertSelfNonNull() || disabledChatTime < 0) {
            throw new JSONException("MemberForbidChatMessage can't create content");
        }

        JSONObject object = new JSONObject();

        object.put("user", user.toJsonObject());
        // Written as a string, which the parse side's getLong converts back.
        object.put("disabledChatTime", String.valueOf(disabledChatTime));

        return object;
    }

    public static class Builder extends AbsRoomMessage.Builder<MemberForbidChatMessage, Builder> {
        private BaseUserEntity user;
        private long disabledChatTime;

        public Builder(int minIMVersion, JSONObject object) {
            super(minIMVersion, object);
        }

        public Builder() {
            super(VERSION);
        }

        public Builder setUser(BaseUserEntity user) {
            this.user = user;
            return this;
        }

        public Builder setDisabledChatTime(long disabledChatTime) {
            this.disabledChatTime = disabledChatTime;
            return this;
        }

        @Override
        public MemberForbidChatMessage build() {
            MemberForbidChatMessage message = null;

            // Returns null when the JSON lacks content, user or a readable disabledChatTime.
            if (jsonObject != null) {
                try {
                    message = new MemberForbidChatMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {
                }
            } else {
                message = new MemberForbidChatMessage(this);
            }

            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
