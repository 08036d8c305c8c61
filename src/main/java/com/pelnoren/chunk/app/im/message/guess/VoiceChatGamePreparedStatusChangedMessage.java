/*
 * Carries a member's game-ready flag together with an auto-start time and an update time. The
 * message can be parsed from received JSON or built locally through the Builder. build() chooses
 * the path: with a JSON object it parses "content", and without one it copies the Builder's setter
 * values and passes ACTION and VERSION to the super constructor. getSubContentJson writes the same
 * three keys back, encoding the flag as 1 or 0 to match how the parser reads it.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

//成员游戏准备状态变更
public final class VoiceChatGamePreparedStatusChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "GUESS_MEMBER_READY_STATE_CHANGED";
    private static final int VERSION = 17;

    private final boolean isPrepared;
    private final long lastUpdateTime;
    private final long autoStartTime;

    public VoiceChatGamePreparedStatusChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        JSONObject content = jsonObject.getJSONObject("content");
        // isPrepared is required and only the value 1 means true; a missing key throws, so build()
        // returns null.
        isPrepared = content.getInt("isPrepared") == 1;
        // Both timestamps are optional and default to 0.
        autoStartTime = content.optLong("autoStartTime",0);
        lastUpdateTime = content.optLong("lastUpdateTime",0);
    }

    public VoiceChatGamePreparedStatusChangedMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        this.isPrepared = builder.isPrepared;
        this.autoStartTime = builder.autoStartTime;
        this.lastUpdateTime = builder.lastUpdateTime;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatGamePreparedStatusChangedMessage, Builder> {
        private boolean isPrepared;
        private long autoStartTime;
        private long lastUpdateTime;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder() {
            super(VERSION);
        }

        public Builder setPrepared(boolean isPrepared) {
            this.isPrepared = isPrepared;
            return this;
        }

        /**
         * Both times are set together; if this setter is never called, both stay 0 in a locally
         * built message.
         */
        public Builder setAutoStartTime(long autoStartTime, long lastUpdateTime) {
            this.autoStartTime = autoStartTime;
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        @Override
        public VoiceChatGamePreparedStatusChangedMessage build() {
            VoiceChatGamePreparedStatusChangedMessage message = null;
            // A parse failure returns null rather than falling back to the Builder's own values.
            if (null != jsonObject) {
                try {
                    message = new VoiceChatGamePreparedStatusChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                message = new VoiceChatGamePreparedStatusChangedMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject object = new JSONObject();
        // Written as 1 or 0 so that a round trip through the parsing constructor restores the same
        // flag.
        object.put("isPrepared", isPrepared ? 1 : 0);
        object.put("autoStartTime", autoStartTime);
        object.put("lastUpdateTime", lastUpdateTime);
        return object;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public long getAutoStartTime() {
        return autoStartTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
