/*
 * Carries a singing task id and whether that singer's network is poor, and can be parsed from JSON
 * or created locally. On the wire the flag is an int, 1 or 0, and parsing treats only 1 as poor.
 * build() parses when the builder has a JSON object; otherwise it copies the builder's public
 * fields and passes ACTION and VERSION to the base. getSubContentJson() writes both values back in
 * the same shape.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间 演唱任务 对应的歌手的网络状态 更新
 */
@Deprecated
public class RoomSingerNetworkStatusMessage extends AbsRoomMessage {
    public static final String ACTION = "ROOM_SINGER_NETWORK_STATUS";

    private static final int VERSION = 6;

    public final String taskId;
    public final boolean isPoorNetwork;

    private RoomSingerNetworkStatusMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        this.taskId = content.getString("taskId");
        // Any value other than 1, such as 2, reads as false; getInt throws when the key is absent,
        // so build() returns null.
        this.isPoorNetwork = content.getInt("isPoorNetwork") == 1;
    }

    private RoomSingerNetworkStatusMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        this.taskId = builder.taskId;
        this.isPoorNetwork = builder.isPoorNetwork;
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty rejects both null and "", so a locally built message needs a non-empty
        // taskId to be valid.
        return !TextUtils.isEmpty(taskId) && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject json = new JSONObject();

        // JSONObject.put with a null value removes the key, so "" is written to keep "taskId"
        // present.
        json.put("taskId", this.taskId == null ? "" : taskId);
        // Round trip: true is written as 1, and parsing 1 gives true again.
        json.put("isPoorNetwork", this.isPoorNetwork ? 1 : 0);

        return json;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomSingerNetworkStatusMessage, Builder> {
        /**
         * Public and mutable, so values can be changed after the constructor and before build().
         */
        public String taskId;
        public boolean isPoorNetwork;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        /**
         * Local-creation path; build() uses these two values with this class's VERSION.
         */
        public Builder(String taskId, boolean isPoorNetwork) {
            super(VERSION);
            this.taskId = taskId;
            this.isPoorNetwork = isPoorNetwork;
        }

        @Override
        public RoomSingerNetworkStatusMessage build() {
            RoomSingerNetworkStatusMessage instance = null;
            if (this.jsonObject != null) {
                try {
                    instance = new RoomSingerNetworkStatusMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            } else {
                instance = new RoomSingerNetworkStatusMessage(this);
            }
            return instance;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

    }
}
