/*
 * Carries a duet request tied to a task id: whether the user is applying, plus the client OS and
 * headset state as raw strings. It is parsed from the "content" JSON or built locally through
 * Builder, and getSubContentJson writes the same four keys back. The raw strings become RoomConfig
 * values only when read through the getters.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomDuetApplyMessage extends AbsRoomMessage {

    public static final String ACTION = "MIC_DUET_APPLY";
    /**
     * Minimum version stamped on locally built messages.
     */
    private static final int VERSION = 25;

    private final String taskId;
    private final boolean isApply;
    private final String cliOs;
    private final String headset;

    private RoomDuetApplyMessage(int minVersion, JSONObject jsonObject) throws JSONException {
        super(minVersion, jsonObject);
        JSONObject contentJson = jsonObject.getJSONObject("content");
        this.taskId = contentJson.optString("taskId");
        // Only the integer 1 means applying; 0, a missing key or any other number gives false.
        this.isApply = contentJson.optInt("isApply") == 1;
        this.cliOs = contentJson.optString("cliOs");
        this.headset = contentJson.optString("headset");
    }

    private RoomDuetApplyMessage(Builder builder) {
        super(builder, ACTION, builder.minIMVersion);
        this.taskId = builder.taskId;
        this.isApply = builder.isApply;
        this.cliOs = builder.cliOs;
        this.headset = builder.headset;
    }

    @Override
    public boolean isValid() {
        // The task id is the only required field. An empty or null taskId makes the message
        // invalid, while cliOs and headset may be blank.
        return super.isValid() && !TextUtils.isEmpty(taskId);
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        // isApply is written as 1 or 0 to match how it is parsed. Null strings are written as
        // empty strings so each key is always present.
        contentJson.put("isApply", this.isApply ? 1 : 0);
        contentJson.put("taskId", this.taskId == null ? "" : this.taskId);
        contentJson.put("cliOs", this.cliOs == null ? "" : this.cliOs);
        contentJson.put("headset", this.headset == null ? "" : this.headset);
        return contentJson;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isApply() {
        return isApply;
    }

    /**
     * Looks the raw string up on every call rather than caching the result.
     */
    public RoomConfig.CliOs getCliOs() {
        return RoomConfig.CliOs.look(cliOs);
    }

    public RoomConfig.HeadsetStatus getHeadset() {
        return RoomConfig.HeadsetStatus.look(headset);
    }

    public static class Builder extends AbsRoomMessage.Builder<RoomDuetApplyMessage, Builder> {

        private final String taskId;
        private final boolean isApply;
        private final String cliOs;
        private final String headset;

        public Builder(String taskId, boolean isApply, String cliOs, String headset) {
            super(VERSION);
            this.taskId = taskId;
            this.isApply = isApply;
            this.cliOs = cliOs;
            this.headset = headset;
        }

        /**
         * JSON builders leave the local fields empty; build parses the JSON and does not use them.
         */
        public Builder(int minVersion, JSONObject jsonObject) {
            super(minVersion, jsonObject);
            this.taskId = null;
            this.isApply = false;
            this.cliOs = null;
            this.headset = null;
        }

        @Override
        public RoomDuetApplyMessage build() {
            RoomDuetApplyMessage message = null;
            // Returns null when the JSON cannot be parsed.
            if (this.jsonObject != null) {
                try {
                    message = new RoomDuetApplyMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            } else {
                message = new RoomDuetApplyMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
