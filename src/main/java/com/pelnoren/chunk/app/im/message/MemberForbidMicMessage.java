/*
 * Room notice that a member's microphone is banned. It carries the user and the millisecond time
 * the ban ends, which getDisabledMicTimeMinutes turns into whole minutes left after sendTime. It
 * is parsed from a received "content" object or assembled with the Builder, and getSubContentJson
 * writes both fields back, with the time as a string.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberForbidMicMessage extends AbsRoomMessage {
    public static final String ACTION = "MEMBER_FORBID_MIC";

    private static final int VERSION = 1;

    private final BaseUserEntity user;
    /**
     * The ban end time. A negative value fails both isValid and serialization.
     */
    private final long disabledMicTime;

    private MemberForbidMicMessage(int minIMVersion, JSONObject object) throws JSONException {
        super(minIMVersion, object);

        JSONObject content = object.getJSONObject("content");

        user = new BaseUserEntity(content.getJSONObject("user"));
        // getLong accepts the numeric string that getSubContentJson produces, as well as a plain
        // number.
        disabledMicTime = content.getLong("disabledMicTime");
    }

    private MemberForbidMicMessage(Builder builder) {
        super(builder, ACTION, VERSION);

        this.user = builder.user;
        this.disabledMicTime = builder.disabledMicTime;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public long getDisabledMicTime() {
        return disabledMicTime;
    }

    public int getDisabledMicTimeMinutes() {
        // Example: a sendTime of 0 and an end of 359,999 give 5.99 minutes, floored to 5. An end
        // earlier than sendTime returns 0.
        if (sendTime <= disabledMicTime) {
            double disabledMicTimeMinutes = (disabledMicTime - sendTime) / 1000.0 / 60.0;

            return (int) Math.floor(disabledMicTimeMinutes);
        } else {
            return 0;
        }
    }

    @Override
    public boolean isValid() {
        return user != null && disabledMicTime >= 0 && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        if (user == null || !user.assertSelfNonNull() || disabledMicTime < 0) {
            throw new JSONException("MemberForbidMicMessage can't create content");
        }

        JSONObject object = new JSONObject();

        object.put("user", user.toJsonObject());
        // Stored as a string, matching the parse side.
        object.put("disabledMicTime", String.valueOf(disabledMicTime));

        return object;
    }

    public static class Builder extends AbsRoomMessage.Builder<MemberForbidMicMessage, Builder> {
        private BaseUserEntity user;
        private long disabledMicTime;

        public Builder() {
            super(VERSION);
        }

        public Builder(int minIMVersion, JSONObject object) {
            super(minIMVersion, object);
        }

        public Builder setUser(BaseUserEntity user) {
            this.user = user;
            return this;
        }

        public Builder setDisabledMicTime(long disabledMicTime) {
            this.disabledMicTime = disabledMicTime;
            return this;
        }

        @Override
        public MemberForbidMicMessage build() {
            MemberForbidMicMessage message = null;

            // A JSON parse failure is ignored and leaves the result null.
            if (jsonObject != null) {
                try {
                    message = new MemberForbidMicMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {
                }
            } else {
                message = new MemberForbidMicMessage(this);
            }

            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
