/*
 * Parses a room message that delivers a new stream configuration as a StreamConfigEntity. There is
 * only a parse path: build() returns null when there is no JSON object or when "content" or
 * "streamConfig" is missing. Whether the message is valid depends on the entity's own check
 * together with the base checks.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.StreamConfigEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间 流配置 变化消息
 */
public class RoomStreamConfigChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "MICQUEUE_QUICKEN";

    private static final int VERSION = 1;

    private final StreamConfigEntity streamConfig;

    private RoomStreamConfigChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // getJSONObject throws when "streamConfig" is absent, so a successful parse always has a
        // non-null entity whose fields may still be incomplete.
        this.streamConfig = new StreamConfigEntity(content.getJSONObject("streamConfig"));
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }

    @Override
    public boolean isValid() {
        // The entity's own assertSelfNonNull() decides whether its parsed fields are usable; the
        // base check runs last.
        return streamConfig != null
                && streamConfig.assertSelfNonNull()
                && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomStreamConfigChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public RoomStreamConfigChangedMessage build() {
            RoomStreamConfigChangedMessage instance = null;
            // A builder without a JSON object cannot produce this message and returns null.
            if (this.jsonObject != null) {
                try {
                    instance = new RoomStreamConfigChangedMessage(this.minIMVersion, this.jsonObject);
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
